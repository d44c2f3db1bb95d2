// Stand-in for Minecraft's BlockPos: the position of a block.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {

    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
}
