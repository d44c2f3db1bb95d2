// Stand-in for Minecraft's Blocks: a small vanilla set of blocks.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Blocks {

    public static final Block AIR = register("air", new Block());
    public static final Block STONE = register("stone", new Block());
    public static final Block OAK_LOG = register("oak_log", new Block());
    public static final Block OAK_SAPLING = register("oak_sapling", new BushBlock());
    public static final Block WHEAT = register("wheat", new BushBlock());
    public static final Block COMPARATOR = register("comparator", new Block());
    /**
     * Here a block entity is kept, unlike vanilla's crafting table, which has none.
     */
    public static final Block CRAFTING_TABLE = register("crafting_table", new Station());
    public static final Block FURNACE = register("furnace", new Station());
    public static final Block CHEST = register("chest", new Station());

    static {
        // The tags are fixed in code here, whereas Minecraft loads block tags from data packs.
        BuiltInRegistries.BLOCK.tag("minecraft:logs", OAK_LOG);
        BuiltInRegistries.BLOCK.tag("minecraft:saplings", OAK_SAPLING);
    }

    private Blocks() {}

    private static Block register(String path, Block block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.parse(path), block);
    }

    /** A block that keeps a block entity. */
    private static final class Station extends Block implements EntityBlock {
    }
}
