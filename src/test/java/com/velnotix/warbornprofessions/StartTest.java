/*
 * Builds the mod against a fresh event bus with an empty temporary game folder. It checks that the
 * bundled default config lands in the config folder byte for byte and is loaded, with no
 * professions. It then writes a config gating a fireball spell for a mage and posts the spell
 * library's pre-cast event on the game bus for a player who owns nothing. The test expects that
 * event not to be cancelled.
 */
package com.velnotix.warbornprofessions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import io.redspace.ironsspellbooks.api.events.SpellPreCastEvent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {

    @Test
    void constructingTheModWritesTheBundledDefaultsAndLoadsThem(@TempDir Path game) throws Exception {
        FMLPaths.setGameDir(game);
        var bus = BusBuilder.builder().build();
        new WarbornProfessions(bus, new ModContainer(WarbornProfessions.MODID, "Professions"));
        // RegisterEvent is posted by hand on the same bus given to the constructor.
        bus.post(new RegisterEvent());

        Path file = game.resolve("config").resolve(ProfessionConfig.FILE_NAME);
        try (var bundled = ProfessionConfig.class.getResourceAsStream("/warbornprofessions/default-config.json")) {
            assertArrayEquals(bundled.readAllBytes(), Files.readAllBytes(file));
        }
        assertTrue(ProfessionConfig.isReady());
        assertTrue(ProfessionConfig.professions().isEmpty());

        Files.writeString(file, "{professions: [{id: 'mage', cast: 'irons_spellbooks:fireball'}]}");
        // The reload's result is not checked here, unlike in Game.config.
        ProfessionConfig.reload();
        var mage = new ServerPlayer(new MinecraftServer(game).overworld(), new GameProfile(UUID.randomUUID(), "Mage"));
        assertFalse(NeoForge.EVENT_BUS.post(new SpellPreCastEvent(mage, "fireball")).isCanceled());
    }
}
