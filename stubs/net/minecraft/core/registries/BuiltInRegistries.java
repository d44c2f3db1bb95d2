// Stand-in for Minecraft's BuiltInRegistries: the item and block registries, filled with a small vanilla set.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {

    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM, Items::bootstrap);
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK, Items::bootstrap);

    private BuiltInRegistries() {}
}
