// Stand-in for Minecraft's EntityBlock: a block that keeps a block entity (chests, furnaces).
package net.minecraft.world.level.block;

public interface EntityBlock {
}
