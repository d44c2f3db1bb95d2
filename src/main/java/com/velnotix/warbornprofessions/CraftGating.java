package com.velnotix.warbornprofessions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Stops a player from crafting what is gated behind a profession they don't hold. */
public final class CraftGating {

    /**
     * Keyed by player, so at most one pending undo per player; later batches in the same tick join
     * the existing entry.
     */
    private static final Map<UUID, Undo> PENDING = new HashMap<>();

    private CraftGating() {}

    /** A blocked player can never take anything out of a crafting output. True = take no. */
    public static boolean refusePickup(Slot slot, Player player) {
        // Only servers decide; clients, an inactive craft gate and non-output slots always allow
        // the pickup.
        if (!(player instanceof ServerPlayer) || Gating.inactive(GateAction.CRAFT) || !isResult(slot)) {
            return false;
        }
        ItemStack result = slot.getItem();
        return !result.isEmpty()
                && Gating.deny(player, GateAction.CRAFT, GateTarget.of(result));
    }

    /** A crafting output slot: a recipe result in a crafting menu, or the player's own 2x2. */
    private static boolean isResult(Slot slot) {
        return slot instanceof ResultSlot || slot.container instanceof ResultContainer;
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (Gating.inactive(GateAction.CRAFT)) {
            return;
        }
        // Runs every tick so a gated result that appears in any output slot is wiped before the
        // player can see or take it.
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            clearGatedResults(player);
        }
    }

    @SubscribeEvent
    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack crafted = event.getCrafting();
        if (crafted.isEmpty() || !Gating.deny(player, GateAction.CRAFT, GateTarget.of(crafted))) {
            return;
        }
        // The first gated batch snapshots the grid and schedules the undo; later batches only add
        // their output to that same record.
        Undo undo = PENDING.get(player.getUUID());
        if (undo == null) {
            undo = new Undo(event.getInventory());
            PENDING.put(player.getUUID(), undo);
            // The ingredients are removed after this event; restore once the craft settles.
            final MinecraftServer server = player.getServer();
            // Deferred to a server task because the grid still holds the ingredients during this
            // event; restoring now would be undone by their removal.
            server.tell(new TickTask(server.getTickCount(), () -> finish(player)));
        }
        // A shift-click that crafts N batches fires this once per batch, so record every output.
        undo.crafted.add(crafted.copy());
        clearGatedResults(player);
    }

    private static void finish(ServerPlayer player) {
        // Removed first so the record is used once even if finish is reached again for the same
        // player.
        Undo undo = PENDING.remove(player.getUUID());
        if (undo == null) {
            return;
        }
        // The ingredients were already consumed. Un-craft for real: take the crafted items back
        // out of the CRAFTER — every one of them — then put the ingredients back exactly.
        int wanted = 0;
        int taken = 0;
        List<ItemStack> takenBack = new ArrayList<>();
        for (ItemStack crafted : undo.crafted) {
            wanted += crafted.getCount();
            int got = take(player, crafted, crafted.getCount());
            taken += got;
            if (got > 0) {
                takenBack.add(crafted.copyWithCount(got));
            }
        }
        // Ingredients come back only when every crafted item was recovered; e.g. three batches of
        // 4 need all 12 taken back.
        if (taken == wanted) {
            undo.restore(player);
        } else {
            // Couldn't safely un-craft (items were dropped/moved). Don't touch the ingredients —
            // a silent duplication is worse than a lost craft. Put back what we did take.
            for (ItemStack stack : takenBack) {
                player.getInventory().placeItemBackInInventory(stack);
            }
            WarbornProfessions.LOGGER.debug(
                    "Licensed to Craft: could not undo a gated craft of {} for {}",
                    undo.crafted, player.getName().getString());
        }
        // Both menus are resent because take may have touched the carried stack and the inventory.
        player.containerMenu.broadcastChanges();
        player.inventoryMenu.broadcastChanges();
    }

    /** Takes up to {@code count} of {@code like} out of the player (carried stack, then inventory). */
    private static int take(ServerPlayer player, ItemStack like, int count) {
        int left = count;
        ItemStack carried = player.containerMenu.getCarried();
        // The cursor stack is drained first, since a shift-click or pickup leaves output there
        // before it lands in the inventory.
        if (ItemStack.isSameItemSameComponents(carried, like)) {
            int n = Math.min(left, carried.getCount());
            carried.shrink(n);
            left -= n;
        }
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize() && left > 0; i++) {
            ItemStack stack = inv.getItem(i);
            if (ItemStack.isSameItemSameComponents(stack, like)) {
                int n = Math.min(left, stack.getCount());
                stack.shrink(n);
                left -= n;
            }
        }
        // Returns how many were removed; less than count means the rest were dropped or moved
        // elsewhere.
        return count - left;
    }

    private static void clearGatedResults(ServerPlayer player) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu == null) {
            return;
        }
        boolean cleared = false;
        for (Slot slot : menu.slots) {
            if (!isResult(slot)) {
                continue;
            }
            ItemStack result = slot.getItem();
            if (!result.isEmpty() && Gating.deny(player, GateAction.CRAFT, GateTarget.of(result))) {
                // Emptying the slot is enough to block the craft; nothing is consumed until the
                // result is taken.
                slot.set(ItemStack.EMPTY);
                cleared = true;
            }
        }
        if (cleared) {
            menu.broadcastChanges();
        }
    }

    /** A gated craft awaiting the restoration of its ingredients. */
    private static final class Undo {
        final Container grid;
        final ItemStack[] before;
        /** Every gated output this craft produced — one for a single craft, N for a shift-click. */
        final List<ItemStack> crafted = new ArrayList<>();

        Undo(Container grid) {
            this.grid = grid;
            // Snapshot taken at the first gated batch, before this craft's ingredients are
            // removed.
            this.before = new ItemStack[grid.getContainerSize()];
            for (int i = 0; i < before.length; i++) {
                before[i] = grid.getItem(i).copy();
            }
        }

        // Put every ingredient slot back as it was, so nothing is consumed or duplicated.
        // An ingredient that leaves a remainder (a milk bucket leaves an empty bucket) shows
        // up in its slot as the remainder, not as itself; that still counts as the slot
        // holding what was put in, not as the slot being dumped.
        void restore(ServerPlayer player) {
            // Guards against the grid changing size between snapshot and restore.
            int size = Math.min(before.length, grid.getContainerSize());
            for (int i = 0; i < size; i++) {
                ItemStack was = before[i];
                if (was.isEmpty()) {
                    continue;
                }
                ItemStack now = grid.getItem(i);
                // Empty, unchanged or holding the remainder all mean the slot still belongs to
                // this craft, so the full original stack is written back.
                if (now.isEmpty() || ItemStack.isSameItemSameComponents(now, was) || isRemainderOf(now, was)) {
                    grid.setItem(i, was.copy());
                } else {
                    // Really dumped — give back what the batches used, one per batch.
                    player.getInventory().placeItemBackInInventory(
                            was.copyWithCount(Math.min(was.getCount(), crafted.size())));
                }
            }
            grid.setChanged();
        }

        /** Is {@code now} the item {@code was} crafts down to, rather than something else? */
        private static boolean isRemainderOf(ItemStack now, ItemStack was) {
            ItemStack remainder = was.getCraftingRemainingItem();
            return !remainder.isEmpty() && ItemStack.isSameItem(now, remainder);
        }
    }
}
