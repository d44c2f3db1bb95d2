// Stand-in for Minecraft's Attribute: a named quantity such as attack damage.
package net.minecraft.world.entity.ai.attributes;

public record Attribute(String name) {
}
