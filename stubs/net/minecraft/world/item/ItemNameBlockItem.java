// Stand-in for Minecraft's ItemNameBlockItem: an item with its own name that places a block, such as seeds.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class ItemNameBlockItem extends BlockItem {

    public ItemNameBlockItem(Block block, Properties properties) {
        super(block, properties);
    }
}
