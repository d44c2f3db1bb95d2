package com.velnotix.warbornprofessions;

import com.velnotix.warbornprofessions.net.Network;
import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

import org.slf4j.Logger;

/**
 * Profession layer: decides whether a player may use a weapon, armor piece, tool, ability or spell
 * at all, and wires up the config, gating events, command and network.
 */
@Mod(WarbornProfessions.MODID)
public class WarbornProfessions {

    public static final String MODID = "warbornprofessions";
    public static final Logger LOGGER = LogUtils.getLogger();

    /** The old single-file config, no longer read (kept only so we can warn about it). */
    private static final String LEGACY_CONFIG = "warbornprofessions-server.toml";

    public WarbornProfessions(IEventBus modBus, ModContainer modContainer) {
        // Attachment types must be registered on the mod bus during construction, before any
        // player data is created or loaded.
        ProfessionData.ATTACHMENTS.register(modBus);
        modBus.addListener(Network::register);

        // Read the config right away; it is read again when a server is about to start.
        ProfessionConfig.load(FMLPaths.CONFIGDIR.get());

        // Class registration only wires the static @SubscribeEvent methods of these classes, so no
        // instances are created here.
        NeoForge.EVENT_BUS.register(GatingEvents.class);
        NeoForge.EVENT_BUS.register(CraftGating.class);
        NeoForge.EVENT_BUS.register(ProfessionCommand.class);
        NeoForge.EVENT_BUS.addListener(WarbornProfessions::onServerAboutToStart);

        // SpellGating is registered only when Iron's Spells is loaded, so the class is never
        // touched without it.
        if (ModList.get().isLoaded("irons_spellbooks")) {
            NeoForge.EVENT_BUS.register(SpellGating.class);
            LOGGER.info("Iron's Spells detected: spell-cast gating enabled.");
        } else {
            LOGGER.info("Iron's Spells not present: spell-cast gating skipped (item-use gating still applies).");
        }
    }

    /** Re-reads the config and warns about leftover legacy config files when a server starts. */
    private static void onServerAboutToStart(ServerAboutToStartEvent event) {
        ProfessionConfig.reload();

        // Both the world's serverconfig folder and the global config folder are checked, because
        // the legacy file could be in either.
        warnAboutLegacyConfig(event.getServer().getWorldPath(LevelResource.ROOT).resolve("serverconfig"));
        warnAboutLegacyConfig(FMLPaths.CONFIGDIR.get());
    }

    /**
     * Warns when the old config file is still present in the given directory. It is not migrated.
     */
    private static void warnAboutLegacyConfig(Path directory) {
        Path legacy = directory.resolve(LEGACY_CONFIG);
        // This only logs a warning; the old file is neither read nor deleted, so its settings are
        // ignored until they are moved by hand.
        if (Files.exists(legacy)) {
            LOGGER.warn("Found the old 1.0.1/1.0.2 config at {}. It is NO LONGER READ: everything now lives "
                            + "in config/{}, which supports any number of professions and can be shipped in a "
                            + "modpack. Move any edits across, then delete the old file.",
                    legacy, ProfessionConfig.FILE_NAME);
        }
    }
}
