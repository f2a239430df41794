package de.peldedor.traders;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraftforge.fml.GameHost;

/** Boots the stand-in host with the mod once per test run, in a fresh game folder. */
public final class TestGame {

    private static final Path DIR = Path.of("target", "test-game");

    private TestGame() {}

    public static synchronized GameHost host() {
        if (GameHost.current() == null) {
            delete(DIR);
            GameHost.boot(DIR);
        }
        return GameHost.current();
    }

    /** Writes {@code key=value} into the server config file and reads the config again, as the next start does. */
    public static void serverConfig(String key, String value) {
        host();
        Path file = GameHost.current().gameDir.resolve("config").resolve(PeldedorTraders.MOD_ID + "-server.properties");
        try {
            List<String> lines = Files.readAllLines(file).stream()
                    .map(l -> l.startsWith(key + "=") ? key + "=" + value : l).toList();
            Files.write(file, lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Config.register();
    }

    static void delete(Path dir) {
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
