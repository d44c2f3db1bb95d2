// Stand-in for Minecraft's KeyMapping: a named key binding that counts its presses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.neoforged.neoforge.client.settings.IKeyConflictContext;

/** Only the key code matters here; the name, context and category are not kept. */
public class KeyMapping {

    private final int keyCode;
    private int clicks;

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.keyCode = keyCode;
    }

    /** Takes one counted press, if there is one. */
    public boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    public boolean matches(int key, int scanCode) {
        // The scan code is ignored, unlike the game.
        return key == keyCode;
    }

    /** Host side: counts one press. */
    public void click() {
        clicks++;
    }
}
