// Stand-in for NeoForge's TriState: yes, no, or let the game decide.
package net.neoforged.neoforge.common.util;

/**
 * No TRUE here, unlike NeoForge's TriState, which has TRUE, DEFAULT and FALSE.
 */
public enum TriState { DEFAULT, FALSE }
