package com.velnotix.warbornprofessions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velnotix.warbornprofessions.example.Host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.world.entity.player.Player;

/** The mod loaded once in the stand-in host for a test class (each class runs in its own JVM). */
public final class Game {

    /**
     * DIR is declared first because static fields initialise in order; HOST.start(DIR) would
     * otherwise be handed null.
     */
    public static final Path DIR = tempDir();
    public static final Host HOST = Host.start(DIR);

    private Game() {}

    private static Path tempDir() {
        try {
            return Files.createTempDirectory("warborn-game");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Path configFile() {
        return DIR.resolve("config").resolve(ProfessionConfig.FILE_NAME);
    }

    /** Writes the config file with these settings and professions (JSON bodies) and reloads it. */
    public static void config(String settings, String professions) {
        try {
            Files.writeString(configFile(), "{\"settings\": {" + settings + "}, \"professions\": [" + professions + "]}");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Any non-empty result from reload fails the calling test, so a malformed body shows up
        // where it was written.
        assertEquals(Optional.empty(), ProfessionConfig.reload());
    }

    /** The last line the player was told, without the name. */
    public static String last(Player player) {
        String line = player.messages.isEmpty() ? "" : player.messages.get(player.messages.size() - 1);
        // Keeps the text after the first "] ", so "[Miner] Hi" gives "Hi".
        return line.substring(line.indexOf("] ") + 2);
    }

    /** Lets {@code n} game ticks pass. */
    public static void tick(int n) {
        for (int i = 0; i < n; i++) HOST.tick();
    }
}
