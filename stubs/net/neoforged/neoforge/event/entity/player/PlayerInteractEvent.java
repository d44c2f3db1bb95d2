// Stand-in for NeoForge's PlayerInteractEvent: a player right-clicks with the main hand.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.util.TriState;

public abstract class PlayerInteractEvent extends PlayerEvent {

    private final BlockPos pos;

    protected PlayerInteractEvent(Player player, BlockPos pos) {
        super(player);
        this.pos = pos;
    }

    public Level getLevel() {
        return getEntity().level();
    }

    public ItemStack getItemStack() {
        // Main hand only; NeoForge gives the acting hand's stack.
        return getEntity().getMainHandItem();
    }

    public BlockPos getPos() {
        return pos;
    }

    /** A right-click on a block; the host reads whether the item and the block may still be used. */
    public static class RightClickBlock extends PlayerInteractEvent {
        private TriState useItem = TriState.DEFAULT;
        private TriState useBlock = TriState.DEFAULT;

        public RightClickBlock(Player player, BlockPos pos) {
            super(player, pos);
        }

        public TriState getUseItem() {
            return useItem;
        }

        public void setUseItem(TriState state) {
            useItem = state;
        }

        public TriState getUseBlock() {
            return useBlock;
        }

        public void setUseBlock(TriState state) {
            useBlock = state;
        }
    }

    /** A right-click with an item in the air. */
    public static class RightClickItem extends PlayerInteractEvent implements ICancellableEvent {
        public RightClickItem(Player player) {
            // Zero here; NeoForge uses the player's position.
            super(player, BlockPos.ZERO);
        }
    }

    /** A right-click on an entity. */
    public static class EntityInteract extends PlayerInteractEvent implements ICancellableEvent {
        public EntityInteract(Player player) {
            super(player, BlockPos.ZERO);
        }
    }
}
