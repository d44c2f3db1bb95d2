// Stand-in for Minecraft's ResultSlot: a crafting output; taking from it crafts.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ResultSlot extends Slot {

    private final Container craftSlots;

    public ResultSlot(Container craftSlots, ResultContainer result) {
        super(result, 0);
        this.craftSlots = craftSlots;
    }

    /**
     * Host side: the player takes the output onto the cursor. The craft event fires, then one of
     * each ingredient is used, leaving its remainder (a bucket from a milk bucket) in its slot.
     */
    public void take(Player player, AbstractContainerMenu menu) {
        ItemStack taken = getItem().copy();
        if (taken.isEmpty()) return;
        set(ItemStack.EMPTY);
        NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, taken.copy(), craftSlots));
        for (int i = 0; i < craftSlots.getContainerSize(); i++) {
            ItemStack ingredient = craftSlots.getItem(i);
            if (ingredient.isEmpty()) continue;
            ItemStack remainder = ingredient.getCraftingRemainingItem();
            ingredient.shrink(1);
            if (ingredient.isEmpty()) craftSlots.setItem(i, remainder);
        }
        ItemStack carried = menu.getCarried();
        if (ItemStack.isSameItemSameComponents(carried, taken)) {
            carried.grow(taken.getCount());
        } else {
            menu.setCarried(taken);
        }
    }
}
