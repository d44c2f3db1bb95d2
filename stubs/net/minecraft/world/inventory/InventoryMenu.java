// Stand-in for Minecraft's InventoryMenu: the player's own menu, with its 2 x 2 crafting grid.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;

public class InventoryMenu extends CraftingMenu {

    public InventoryMenu(Player player) {
        super(player, 4);
    }
}
