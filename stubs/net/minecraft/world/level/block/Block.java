// Stand-in for Minecraft's Block: a kind of block, with one state.
package net.minecraft.world.level.block;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemLike;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

public class Block implements ItemLike {

    private final BlockState state = new BlockState(this);

    public BlockState defaultBlockState() {
        return state;
    }

    @Override
    public Item asItem() {
        return Items.byBlock(this);
    }
}
