package com.velnotix.warbornprofessions;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * The profession ids a player holds, stored on the player with {@code copyOnDeath()} so they
 * survive death and respawn.
 */
public final class ProfessionData {

    /**
     * The registry namespace must match the mod id for these attachments to be saved and loaded
     * under it.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, WarbornProfessions.MODID);

    /**
     * Saved as a list and read back into a HashSet, so duplicates in saved data collapse and order
     * is not kept.
     */
    private static final Codec<Set<String>> SET_CODEC =
            Codec.STRING.listOf().xmap(HashSet::new, ArrayList::new);

    /**
     * The default is a new empty set, so a player with no saved data holds no professions.
     */
    public static final Supplier<AttachmentType<Set<String>>> PROFESSIONS = ATTACHMENTS.register(
            "professions",
            () -> AttachmentType.<Set<String>>builder(HashSet::new)
                    .serialize(SET_CODEC)
                    .copyOnDeath().build());

    /** Unspent permit tokens, also kept on death. */
    public static final Supplier<AttachmentType<Integer>> TOKENS = ATTACHMENTS.register(
            "tokens",
            () -> AttachmentType.<Integer>builder(() -> 0)
                    .serialize(Codec.INT)
                    .copyOnDeath().build());

    private ProfessionData() {}

    public static boolean has(Player player, ProfessionDef profession) {
        return has(player, profession.id());
    }

    public static boolean has(Player player, String professionId) {
        return player.getData(PROFESSIONS).contains(professionId);
    }

    /** Grant a profession. Returns false if the player already had it. */
    public static boolean grant(Player player, String professionId) {
        // Edits a copy and calls setData only on a real change, so the set stored on the player is
        // never modified in place.
        Set<String> current = new HashSet<>(player.getData(PROFESSIONS));
        boolean changed = current.add(professionId);
        if (changed) player.setData(PROFESSIONS, current);
        return changed;
    }

    /** Take a profession away. Returns false if the player did not have it. */
    public static boolean revoke(Player player, String professionId) {
        Set<String> current = new HashSet<>(player.getData(PROFESSIONS));
        boolean changed = current.remove(professionId);
        if (changed) player.setData(PROFESSIONS, current);
        return changed;
    }

    /** A copy of the profession ids the player holds. */
    public static Set<String> ids(Player player) {
        // A copy, so callers can't change the stored set. Its order follows the stored HashSet, so
        // it is not sorted.
        return new LinkedHashSet<>(player.getData(PROFESSIONS));
    }

    /** How many professions the player currently holds, counting only ones still in the config. */
    public static int heldCount(Player player) {
        int count = 0;
        for (String id : player.getData(PROFESSIONS)) {
            // Ids left over after a profession was removed from the config are not counted.
            if (ProfessionConfig.byId(id).isPresent()) count++;
        }
        return count;
    }

    public static int tokens(Player player) {
        return player.getData(TOKENS);
    }

    public static void setTokens(Player player, int amount) {
        // Negative amounts are stored as 0, so removing more tokens than a player has leaves 0.
        player.setData(TOKENS, Math.max(0, amount));
    }
}
