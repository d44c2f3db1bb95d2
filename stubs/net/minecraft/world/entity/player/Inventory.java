// Stand-in for Minecraft's player Inventory: 36 slots, the first being the main hand.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {

    public Inventory() {
        super(36);
    }

    /**
     * Always slot 0 here; Minecraft uses the selected hotbar slot.
     */
    public ItemStack getSelected() {
        return getItem(0);
    }

    /** Merges into stacks of the same item, then into empty slots; what does not fit is dropped. */
    public void placeItemBackInInventory(ItemStack stack) {
        for (int i = 0; i < getContainerSize() && !stack.isEmpty(); i++) {
            ItemStack here = getItem(i);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                int moved = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
                here.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < getContainerSize() && !stack.isEmpty(); i++) {
            if (getItem(i).isEmpty()) {
                setItem(i, stack.copy());
                stack.setCount(0);
            }
        }
    }
}
