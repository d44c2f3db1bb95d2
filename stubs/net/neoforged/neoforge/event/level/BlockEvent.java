// Stand-in for NeoForge's BlockEvent: something happens to a block.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class BlockEvent extends Event {

    private final Level level;

    /**
     * Only the level is kept here, whereas NeoForge's BlockEvent also gives the block's position
     * and state.
     */
    protected BlockEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    /** An entity places a block; cancelled, the block never appears. */
    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        private final BlockState placed;
        private final Entity entity;

        public EntityPlaceEvent(Level level, BlockState placed, Entity entity) {
            super(level);
            this.placed = placed;
            this.entity = entity;
        }

        public BlockState getPlacedBlock() {
            return placed;
        }

        public Entity getEntity() {
            return entity;
        }
    }
}
