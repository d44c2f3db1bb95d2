// Stand-in for Minecraft's FormattedCharSequence: one line of text ready to draw.
package net.minecraft.util;

/** Holds the line as a plain string. */
public record FormattedCharSequence(String text) {
}
