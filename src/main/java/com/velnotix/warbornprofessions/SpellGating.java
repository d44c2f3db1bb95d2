/*
 * Listens for spell pre-cast events and cancels a cast when Gating.blocker returns a profession
 * that gates the spell for the caster, then tells the player through Gating.notifyMissing.
 */
package com.velnotix.warbornprofessions;

import io.redspace.ironsspellbooks.api.events.SpellPreCastEvent;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;

/**
 * Cancels spell casts that a profession gates for the caster. Spell ids without a namespace are
 * read as irons_spellbooks ids.
 */
public final class SpellGating {

    private SpellGating() {}

    @SubscribeEvent
    public static void onPreCast(SpellPreCastEvent event) {
        Player player = event.getEntity();
        // Client-side events are skipped, so only the server decides whether a cast is blocked.
        if (player == null || player.level().isClientSide()) return;

        ProfessionDef blocker = Gating.blocker(
                player, GateAction.CAST, GateTarget.of(spellId(event.getSpellId())));
        if (blocker != null) {
            event.setCanceled(true);
            Gating.notifyMissing(player, blocker, GateAction.CAST);
        }
    }

    /**
     * A null or blank id becomes null. A bare id is prefixed, so "fireball" becomes
     * "irons_spellbooks:fireball". tryParse returns null when the text is not a valid id.
     */
    private static ResourceLocation spellId(String raw) {
        if (raw == null || raw.isBlank()) return null;
        String id = raw.trim();
        if (id.indexOf(':') < 0) id = "irons_spellbooks:" + id;
        return ResourceLocation.tryParse(id);
    }
}
