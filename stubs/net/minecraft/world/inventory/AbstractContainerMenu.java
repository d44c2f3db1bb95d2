// Stand-in for Minecraft's AbstractContainerMenu: an open menu's slots and the stack on the cursor.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {

    public final List<Slot> slots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(Player player) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            slots.add(new Slot(player.getInventory(), i));
        }
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    /** Sends the slots to the client; there is nothing to send to here. */
    public void broadcastChanges() {
    }
}
