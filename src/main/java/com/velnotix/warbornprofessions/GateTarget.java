package com.velnotix.warbornprofessions;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * What a gated action is aimed at: the item involved, the block being acted on, and the
 * id the whitelist matches against.
 */
public record GateTarget(ResourceLocation id, ItemStack stack, @Nullable Block block) {

    /** The target for a held item (also the result of a craft, which is just an item). */
    public static GateTarget of(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            // Null or empty yields null, not a target; callers must check before use.
            return null;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Block items carry their block, so item checks also see block categories such as MACHINE
        // or BUILDING.
        Block block = stack.getItem() instanceof BlockItem blockItem ? blockItem.getBlock() : null;
        return new GateTarget(id, stack, block);
    }

    /** The target for a block in the world, matched by its block id. */
    public static GateTarget of(BlockState state) {
        if (state == null) {
            return null;
        }
        Block block = state.getBlock();
        // Matched by block id, which can differ from the id of the item that places it.
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        // The stack is built from the block so item-based categories still have an item to
        // inspect.
        return new GateTarget(id, new ItemStack(block), block);
    }

    /** A bare id with nothing physical behind it (an entity, a spell). */
    public static GateTarget of(ResourceLocation id) {
        // No stack and no block, so every block and item category test is false for these ids.
        return id == null ? null : new GateTarget(id, ItemStack.EMPTY, null);
    }
}
