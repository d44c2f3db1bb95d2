// Stand-in for NeoForge's IKeyConflictContext: when a key mapping is in force.
package net.neoforged.neoforge.client.settings;

/** Carries no behaviour here. */
public interface IKeyConflictContext {
}
