// Stand-in for Minecraft's DataComponentType: a kind of data an item can carry.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
}
