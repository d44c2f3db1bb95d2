// Stand-in for Minecraft's Player: a player with a profile, an inventory and open menus.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {

    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private boolean creative;
    /** Host side: every line this player was told, as printed. */
    public final List<String> messages = new ArrayList<>();

    protected Player(Level level, GameProfile profile) {
        super(level, profile.getId());
        this.profile = profile;
        this.inventoryMenu = new InventoryMenu(this);
        this.containerMenu = inventoryMenu;
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public Component getName() {
        return Component.literal(profile.getName());
    }

    public boolean isCreative() {
        return creative;
    }

    /** Host side: switches creative mode. */
    public void setCreative(boolean creative) {
        this.creative = creative;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getMainHandItem() {
        return inventory.getSelected();
    }

    /** Prints {@code [Name] text} and keeps the line; the action bar is printed the same way. */
    public void displayClientMessage(Component message, boolean actionBar) {
        String line = "[" + profile.getName() + "] " + message.getString();
        messages.add(line);
        System.out.println(line);
    }
}
