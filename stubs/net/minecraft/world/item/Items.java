// Stand-in for Minecraft's Items: a small vanilla set, at least one item for each category.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {

    /**
     * Registration runs as this class initializes, which calling the empty bootstrap method
     * triggers.
     */
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item PAPER = register("paper", new Item(new Item.Properties()));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item WHEAT = register("wheat", new Item(new Item.Properties()));
    public static final Item BUCKET = register("bucket", new Item(new Item.Properties()));
    public static final Item MILK_BUCKET = register("milk_bucket",
            new Item(new Item.Properties().craftRemainder(BUCKET)));
    public static final Item IRON_SWORD = register("iron_sword",
            new SwordItem(new Item.Properties().durability(250).attackDamage(5)));
    public static final Item IRON_AXE = register("iron_axe",
            new AxeItem(new Item.Properties().durability(250).attackDamage(8).component(DataComponents.TOOL)));
    /**
     * A plain DiggerItem with no attack damage here; Minecraft's iron pickaxe is a PickaxeItem
     * with an attack damage modifier.
     */
    public static final Item IRON_PICKAXE = register("iron_pickaxe",
            new DiggerItem(new Item.Properties().durability(250).component(DataComponents.TOOL)));
    public static final Item BOW = register("bow", new BowItem(new Item.Properties().durability(384)));
    public static final Item SHIELD = register("shield", new ShieldItem(new Item.Properties().durability(336)));
    public static final Item SHEARS = register("shears", new ShearsItem(new Item.Properties().durability(238)));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate",
            new ArmorItem(new Item.Properties().durability(240)));
    public static final Item BREAD = register("bread",
            new Item(new Item.Properties().component(DataComponents.FOOD)));
    public static final Item POTION = register("potion",
            new Item(new Item.Properties().component(DataComponents.POTION_CONTENTS)));
    public static final Item WHEAT_SEEDS = register("wheat_seeds",
            new ItemNameBlockItem(Blocks.WHEAT, new Item.Properties()));
    public static final Item OAK_SAPLING = block(Blocks.OAK_SAPLING);
    public static final Item OAK_LOG = block(Blocks.OAK_LOG);
    public static final Item STONE = block(Blocks.STONE);
    public static final Item COMPARATOR = block(Blocks.COMPARATOR);
    public static final Item CRAFTING_TABLE = block(Blocks.CRAFTING_TABLE);
    public static final Item FURNACE = block(Blocks.FURNACE);
    public static final Item CHEST = block(Blocks.CHEST);

    static {
        // Each tag holds one item, set here; Minecraft fills tags from data packs, where these
        // tags hold more items.
        BuiltInRegistries.ITEM.tag("c:seeds", WHEAT_SEEDS);
        BuiltInRegistries.ITEM.tag("minecraft:saplings", OAK_SAPLING);
        BuiltInRegistries.ITEM.tag("minecraft:logs", OAK_LOG);
    }

    private Items() {}

    /** Loads the set into the registries. */
    public static void bootstrap() {
    }

    /** The item that places a block, air for none. */
    public static Item byBlock(Block block) {
        return Item.BY_BLOCK.getOrDefault(block, AIR);
    }

    private static Item register(String path, Item item) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.parse(path), item);
    }

    private static Item block(Block block) {
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties()));
    }
}
