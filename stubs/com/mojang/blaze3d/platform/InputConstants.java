// Stand-in for Mojang's InputConstants: the kinds of input a key mapping can bind.
package com.mojang.blaze3d.platform;

/**
 * Type has only KEYSYM in this stub; the real enum also has SCANCODE and MOUSE.
 */
public final class InputConstants {

    /** A keyboard key named by its GLFW key code. */
    public enum Type { KEYSYM }
}
