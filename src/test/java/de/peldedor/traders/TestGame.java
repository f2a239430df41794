package de.peldedor.traders;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraftforge.fml.GameHost;

/** Boots the stand-in host with the mod once per test run, in a fresh game folder. */
public final class TestGame {

    private TestGame() {}

    public static synchronized GameHost host() {
        if (GameHost.current() == null) {
            try {
                GameHost.boot(Files.createTempDirectory("kobasetraders-game"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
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
}
