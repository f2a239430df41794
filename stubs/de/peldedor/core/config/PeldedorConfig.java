// Stand-in for the maker's core config library: typed options kept in <gamedir>/config/<modid>-server|client.properties.
package de.peldedor.core.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraftforge.fml.loading.FMLPaths;

public final class PeldedorConfig {
    private final String modId;
    private final List<ConfigOption<?>> server = new ArrayList<>();
    private final List<ConfigOption<?>> client = new ArrayList<>();

    private PeldedorConfig(String modId) {
        this.modId = modId;
    }

    /** A new, empty option set for {@code modId}. */
    public static PeldedorConfig create(String modId) {
        return new PeldedorConfig(modId);
    }

    public ConfigOption<Boolean> serverBool(String key, boolean def, String comment) {
        return add(server, bool(key, def, comment));
    }

    /** An int in [min, max]; a value outside is clamped to the nearer bound. */
    public ConfigOption<Integer> serverInt(String key, int def, int min, int max, String comment) {
        return add(server, integer(key, def, min, max, comment));
    }

    /** An enum constant, read by name in any case. */
    public <E extends Enum<E>> ConfigOption<E> serverEnum(String key, E def, String comment) {
        Class<E> type = def.getDeclaringClass();
        return add(server, new ConfigOption<>(key, comment, def,
                "One of " + Arrays.toString(type.getEnumConstants()) + ". ",
                s -> Enum.valueOf(type, s.toUpperCase(Locale.ROOT)), Enum::name));
    }

    /** A list of strings, written comma-separated. */
    public ConfigOption<List<String>> serverStringList(String key, List<String> def, String comment) {
        return add(server, new ConfigOption<>(key, comment, List.copyOf(def), "Comma-separated list. ",
                s -> Arrays.stream(s.replaceAll("^\\[|]$", "").split(","))
                        .map(e -> e.trim().replaceAll("^\"|\"$", "")).filter(e -> !e.isEmpty()).toList(),
                l -> String.join(",", l)));
    }

    /** A client-local boolean; {@code display} is kept as the caller's grouping flag and has no effect here. */
    public ConfigOption<Boolean> clientBool(String key, boolean def, String comment, boolean display) {
        return add(client, bool(key, def, comment));
    }

    /** A client-local int in [min, max]; {@code display} as in {@link #clientBool}. */
    public ConfigOption<Integer> clientInt(String key, int def, int min, int max, String comment, boolean display) {
        return add(client, integer(key, def, min, max, comment));
    }

    private static ConfigOption<Boolean> bool(String key, boolean def, String comment) {
        return new ConfigOption<>(key, comment, def, "true or false. ",
                s -> s.equalsIgnoreCase("true") ? Boolean.TRUE : s.equalsIgnoreCase("false") ? Boolean.FALSE : null,
                String::valueOf);
    }

    private static ConfigOption<Integer> integer(String key, int def, int min, int max, String comment) {
        return new ConfigOption<>(key, comment, def, "Range: " + min + " to " + max + ". ",
                s -> (int) Math.max(min, Math.min(max, Long.parseLong(s))), String::valueOf);
    }

    private static <T> void reset(ConfigOption<T> option) {
        option.set(option.defaultValue());
    }

    private static <T> ConfigOption<T> add(List<ConfigOption<?>> list, ConfigOption<T> option) {
        list.add(option);
        return option;
    }

    /**
     * Reads {@code <modid>-server.properties} and {@code <modid>-client.properties} under the game folder's
     * {@code config/}, writing each missing option there with its comment and default first. Every call rereads
     * the files, so a later call (a restart) picks up edits.
     */
    public void register() {
        Path dir = FMLPaths.GAMEDIR.get().resolve("config");
        sync(dir.resolve(modId + "-server.properties"), server);
        sync(dir.resolve(modId + "-client.properties"), client);
    }

    private void sync(Path file, List<ConfigOption<?>> options) {
        try {
            Files.createDirectories(file.getParent());
            Map<String, String> values = new HashMap<>();
            if (Files.exists(file)) {
                for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    int eq = line.indexOf('=');
                    if (!line.isBlank() && !line.trim().startsWith("#") && eq > 0)
                        values.put(line.substring(0, eq).trim(), line.substring(eq + 1));
                }
            }
            StringBuilder missing = new StringBuilder(Files.exists(file) ? ""
                    : "# " + modId + " configuration. Edit a value and restart; a bad value falls back to its default.\n");
            for (ConfigOption<?> option : options) {
                String text = values.get(option.key());
                if (text != null) option.load(text);
                else {
                    reset(option);
                    missing.append('\n').append(option.describe());
                }
            }
            if (!missing.isEmpty()) {
                Files.writeString(file, missing, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read or write config " + file, e);
        }
    }
}
