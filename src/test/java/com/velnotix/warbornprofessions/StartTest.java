package com.velnotix.warbornprofessions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {

    @Test
    void constructingTheModWritesTheBundledDefaultsAndLoadsThem(@TempDir Path game) throws Exception {
        FMLPaths.setGameDir(game);
        new WarbornProfessions(BusBuilder.builder().build(), new ModContainer(WarbornProfessions.MODID, "Professions"));

        Path file = game.resolve("config").resolve(ProfessionConfig.FILE_NAME);
        try (var bundled = ProfessionConfig.class.getResourceAsStream("/warbornprofessions/default-config.json")) {
            assertArrayEquals(bundled.readAllBytes(), Files.readAllBytes(file));
        }
        assertTrue(ProfessionConfig.isReady());
        assertTrue(ProfessionConfig.professions().isEmpty());
    }
}
