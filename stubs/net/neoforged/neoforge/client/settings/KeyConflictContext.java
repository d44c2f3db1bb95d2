// Stand-in for NeoForge's KeyConflictContext: the usual contexts for a key mapping.
package net.neoforged.neoforge.client.settings;

/**
 * Only IN_GAME here; NeoForge's enum also has UNIVERSAL and GUI.
 */
public enum KeyConflictContext implements IKeyConflictContext {
    /** Only while no screen is open. */
    IN_GAME
}
