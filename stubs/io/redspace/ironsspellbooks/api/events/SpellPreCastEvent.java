// Stand-in for the spells mod's SpellPreCastEvent: a player is about to cast a spell.
package io.redspace.ironsspellbooks.api.events;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class SpellPreCastEvent extends Event implements ICancellableEvent {

    private final Player player;
    private final String spellId;

    public SpellPreCastEvent(Player player, String spellId) {
        this.player = player;
        this.spellId = spellId;
    }

    public Player getEntity() {
        return player;
    }

    public String getSpellId() {
        return spellId;
    }
}
