package com.velnotix.warbornprofessions;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * How gates reach the player.
 * <p>
 * {@link #deny} answers whether an interaction must be cancelled, and {@link #bypasses}
 * decides who is exempt.
 */
public final class Gating {

    /**
     * Keyed by player UUID, holding the game time of the last deny message; entries stay until
     * forget is called, and the map is not synchronised, so it is touched only from the game
     * thread.
     */
    private static final Map<UUID, Long> LAST_MESSAGE = new HashMap<>();

    private Gating() {
    }

    /**
     * {@code true} when gating is off entirely (not ready, disabled, or no gates for this
     * action), so a hook can skip all further work.
     */
    public static boolean inactive(GateAction action) {
        // Checked in this order so the config is never asked about gates before it is ready.
        return !ProfessionConfig.isReady()
                || !ProfessionConfig.isEnabled()
                || !ProfessionConfig.anyGates(action);
    }

    /**
     * Tells the player why and returns {@code true} if interacting with {@code target} must be
     * denied. {@code null} target means there is nothing to gate, so keep going.
     */
    public static boolean deny(Player player, GateAction action, @Nullable GateTarget target) {
        return deny(player, action, target, true);
    }

    /**
     * As {@link #deny(Player, GateAction, GateTarget)}, optionally without the chat message.
     */
    public static boolean deny(Player player, GateAction action, @Nullable GateTarget target, boolean notify) {
        // A null blocker means nothing stops the player, so no message is sent and the interaction
        // goes ahead.
        ProfessionDef blocker = blocker(player, action, target);
        if (blocker == null) {
            return false;
        }
        if (notify) {
            notifyMissing(player, blocker, action);
        }
        return true;
    }

    /**
     * The same decision without the chat message: the first profession that gates
     * {@code target} and that the player lacks, or {@code null} if nothing blocks it.
     */
    @Nullable
    public static ProfessionDef blocker(Player player, GateAction action, @Nullable GateTarget target) {
        // A missing player or target, or an unready or disabled config, never blocks; gating fails
        // open.
        if (target == null || player == null || !ProfessionConfig.isReady() || !ProfessionConfig.isEnabled()) {
            return null;
        }
        if (bypasses(player)) {
            return null;
        }

        // Holding any one profession that gates the target permits it.
        ProfessionDef blocker = null;
        // Stops at the first held gating profession; otherwise keeps the first one the player
        // lacks, so the message always names the earliest in config order.
        for (ProfessionDef def : ProfessionConfig.professions()) {
            if (!def.gates(action, target)) {
                continue;
            }
            if (ProfessionData.has(player, def)) {
                return null;
            }
            if (blocker == null) {
                blocker = def;
            }
        }
        return blocker;
    }

    /** Who never meets a locked door. */
    public static boolean bypasses(Player player) {
        // Fake players are checked first and never reach the permission lookup below.
        if (ProfessionConfig.ignoreFakePlayers() && player instanceof FakePlayer) {
            return true;
        }
        if (ProfessionConfig.creativeBypass() && player.isCreative()) {
            return true;
        }
        // A level of zero or less turns the op check off, so permission level 0 never bypasses by
        // itself.
        int level = ProfessionConfig.opBypassLevel();
        if (level > 0) {
            // A player with no server attached cannot pass the op check.
            MinecraftServer server = player.getServer();
            if (server != null && server.getProfilePermissions(player.getGameProfile()) >= level) {
                return true;
            }
        }
        return false;
    }

    /** Rate-limited, so a player hammering a block is not also flooding chat. */
    public static void notifyMissing(Player player, ProfessionDef profession, GateAction action) {
        // Uses the game time of the player's own level, so the cooldown counts ticks in that
        // level.
        long now = player.level().getGameTime();
        Long last = LAST_MESSAGE.get(player.getUUID());
        // With a cooldown of 100 ticks, a deny at tick 1000 silences further messages until tick
        // 1100.
        if (last != null && now - last < ProfessionConfig.messageCooldownTicks()) {
            return;
        }
        LAST_MESSAGE.put(player.getUUID(), now);
        player.displayClientMessage(format(ProfessionConfig.denyMessage(action), profession), false);
    }

    /** Drops the player's cooldown so the map does not grow with every visitor. */
    public static void forget(UUID playerId) {
        LAST_MESSAGE.remove(playerId);
    }

    /** "a" or "an" for the profession being named. */
    public static String article(String name) {
        // Looks only at the first letter, so "Herbalist" gets "a" and "Alchemist" gets "an"; an
        // empty name gets "a".
        return !name.isEmpty() && "AEIOUaeiou".indexOf(name.charAt(0)) >= 0 ? "an" : "a";
    }

    /** Builds the deny message, with the coloured profession name in place of {@code %s}. */
    private static Component format(String template, ProfessionDef profession) {
        // Fix the article to match the name.
        if (article(profession.display()).equals("an")) {
            // Only the lowercase and capitalised article directly before the placeholder is
            // rewritten, so "a %s" becomes "an %s" for vowel names.
            template = template
                    .replaceAll("\\ba %s", "an %s")
                    .replaceAll("\\bA %s", "An %s");
        }

        Component name = Component.literal(profession.display()).withStyle(profession.color());
        // Only the first %s is replaced; any later %s is left in the text as written.
        int at = template.indexOf("%s");
        // A template with no placeholder is sent in red without naming the profession.
        if (at < 0) {
            return Component.literal(template).withStyle(ChatFormatting.RED);
        }
        MutableComponent out = Component.literal(template.substring(0, at)).withStyle(ChatFormatting.RED);
        out.append(name);
        return out.append(Component.literal(template.substring(at + 2)).withStyle(ChatFormatting.RED));
    }
}
