// Stand-in for NeoForge's RegisterKeyMappingsEvent: the mod bus event that registers key mappings.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {

    /** Adds the mapping to {@code Minecraft.getInstance().keyMappings}. */
    public void register(KeyMapping mapping) {
        Minecraft.getInstance().keyMappings.add(mapping);
    }
}
