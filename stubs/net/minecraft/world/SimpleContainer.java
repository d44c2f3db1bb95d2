// Stand-in for Minecraft's SimpleContainer: a container backed by an array, such as a crafting grid.
package net.minecraft.world;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {

    private final ItemStack[] items;

    public SimpleContainer(int size) {
        items = new ItemStack[size];
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override
    public int getContainerSize() {
        return items.length;
    }

    /** An empty stack reads as {@link ItemStack#EMPTY}. */
    @Override
    public ItemStack getItem(int slot) {
        // A slot outside the array throws here; Minecraft returns an empty stack.
        if (items[slot].isEmpty()) items[slot] = ItemStack.EMPTY;
        return items[slot];
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    @Override
    public void setChanged() {
    }
}
