package com.velnotix.warbornprofessions;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * The interception points.
 *
 * <p>Each one does the same four things and nothing else: read the actor from the event,
 * name the action, describe the target, and ask {@link Gating} for a verdict. There is no
 * gating logic in this class.</p>
 */
public final class GatingEvents {

    private GatingEvents() {}

    /* --------------------------------------------------------------- placing a block */

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Verdicts are made on the server only; the client copy of the event is ignored.
        if (event.getLevel().isClientSide()) {
            return;
        }
        if (Gating.inactive(GateAction.PLACE)) {
            return;
        }
        // Only placements by a player are gated.
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        // Cancelling stops the placement itself, so the block never appears.
        if (Gating.deny(player, GateAction.PLACE, GateTarget.of(event.getPlacedBlock()))) {
            event.setCanceled(true);
        }
    }

    /* --------------------------------------- right-clicking a block (place or use) */

    /**
     * Two checks, which look alike and are not the same thing.
     *
     * <p>{@code USE} concerns the held item. {@code INTERACT} concerns the block being
     * clicked.</p>
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().isClientSide()) {
            return;
        }
        Player player = event.getEntity();
        ItemStack held = event.getItemStack();

        // The inactive check comes first so no target is built when nothing gates USE.
        if (!Gating.inactive(GateAction.USE) && Gating.deny(player, GateAction.USE, GateTarget.of(held))) {
            // Denies the held item's use, including placing it.
            event.setUseItem(TriState.FALSE);
        }

        if (!Gating.inactive(GateAction.INTERACT)) {
            // The clicked block's state is what INTERACT rules match, not the held item.
            GateTarget clicked = GateTarget.of(event.getLevel().getBlockState(event.getPos()));
            ProfessionDef blocker = Gating.blocker(player, GateAction.INTERACT, clicked);
            if (blocker != null) {
                // Only the block's own use is denied; placing the held item or using it still
                // follows the USE verdict above.
                event.setUseBlock(TriState.FALSE);
                // No INTERACT message while holding a block item.
                if (!(held.getItem() instanceof BlockItem)) {
                    Gating.notifyMissing(player, blocker, GateAction.INTERACT);
                }
            }
        }
    }

    /* ----------------------------------------------------- right-clicking with an item */

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getLevel().isClientSide()) {
            return;
        }
        if (Gating.inactive(GateAction.USE)) {
            return;
        }
        // Cancelling here stops the item's right-click use in the air.
        if (Gating.deny(event.getEntity(), GateAction.USE, GateTarget.of(event.getItemStack()))) {
            event.setCanceled(true);
        }
    }

    /* ------------------------------------------------------------ a single entity */

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().isClientSide()) {
            return;
        }
        if (Gating.inactive(GateAction.USE)) {
            return;
        }
        // Gated by the held item, not the entity: interacting with an entity counts as using what
        // is in hand.
        if (Gating.deny(event.getEntity(), GateAction.USE, GateTarget.of(event.getItemStack()))) {
            event.setCanceled(true);
        }
    }

    /* -------------------------------------------------------------------------------- */

    /** Drops the per-player gating state when a player leaves. */
    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Without this the per-player state would grow with every player who ever joined.
        Gating.forget(event.getEntity().getUUID());
    }
}
