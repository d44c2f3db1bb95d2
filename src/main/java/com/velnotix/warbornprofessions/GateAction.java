package com.velnotix.warbornprofessions;

import java.util.Locale;
import java.util.Optional;

/** How a player acts on the world, and which guard blocks it. */
public enum GateAction {
    /**
     * The declaration order sets the order of the gate lists sent to the editor screen.
     */
    CRAFT,      // crafting an item
    PLACE,      // placing a block
    INTERACT,   // using a block in the world (chests, furnaces, crafting tables...)
    USE,        // using an item
    CAST;       // spell casting

    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static Optional<GateAction> byKey(String key) {
        for (GateAction a : values()) {
            // Case-insensitive, so keys sent by the editor match regardless of casing; unknown
            // keys give empty.
            if (a.key().equalsIgnoreCase(key)) {
                return Optional.of(a);
            }
        }
        return Optional.empty();
    }
}
