// Stand-in for Minecraft's CraftingMenu: a crafting table's 3 x 3 grid and output, over the inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;

public class CraftingMenu extends AbstractContainerMenu {

    public final SimpleContainer craftSlots;
    public final ResultSlot resultSlot;

    public CraftingMenu(Player player) {
        this(player, 9);
    }

    protected CraftingMenu(Player player, int gridSize) {
        super(player);
        craftSlots = new SimpleContainer(gridSize);
        resultSlot = new ResultSlot(craftSlots, new ResultContainer());
        // Result then grid follow the inventory slots; Minecraft puts them first.
        slots.add(resultSlot);
        for (int i = 0; i < gridSize; i++) slots.add(new Slot(craftSlots, i));
    }
}
