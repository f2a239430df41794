// Stand-in for Minecraft's Language: English text from every assets/*/lang/en_us.json on the class path (folders and jars).
package net.minecraft.locale;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Reads English only and loads once, on the first get, never again. Minecraft's language table
 * follows the chosen language over an English base and is rebuilt when resources reload.
 */
public final class Language {
    /** The few vanilla strings the mod names directly (Minecraft's own lang file is not here). */
    private static final Map<String, String> VANILLA = Map.ofEntries(
            Map.entry("gui.cancel", "Cancel"), Map.entry("gui.done", "Done"),
            Map.entry("options.on", "ON"), Map.entry("options.off", "OFF"),
            Map.entry("merchant.level.1", "Novice"), Map.entry("merchant.level.2", "Apprentice"),
            Map.entry("merchant.level.3", "Journeyman"), Map.entry("merchant.level.4", "Expert"),
            Map.entry("merchant.level.5", "Master"),
            Map.entry("color.minecraft.white", "White"), Map.entry("color.minecraft.orange", "Orange"),
            Map.entry("color.minecraft.magenta", "Magenta"), Map.entry("color.minecraft.light_blue", "Light Blue"),
            Map.entry("color.minecraft.yellow", "Yellow"), Map.entry("color.minecraft.lime", "Lime"),
            Map.entry("color.minecraft.pink", "Pink"), Map.entry("color.minecraft.gray", "Gray"),
            Map.entry("color.minecraft.light_gray", "Light Gray"), Map.entry("color.minecraft.cyan", "Cyan"),
            Map.entry("color.minecraft.purple", "Purple"), Map.entry("color.minecraft.blue", "Blue"),
            Map.entry("color.minecraft.brown", "Brown"), Map.entry("color.minecraft.green", "Green"),
            Map.entry("color.minecraft.red", "Red"), Map.entry("color.minecraft.black", "Black"));

    private static Map<String, String> table;

    private Language() {}

    /** Plain: the English text of {@code key}, or null when no lang file has it. */
    @Nullable
    public static synchronized String get(String key) {
        if (table == null) table = load();
        return table.get(key);
    }

    private static Map<String, String> load() {
        Map<String, String> map = new HashMap<>(VANILLA);
        try {
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("jar")) {
                    String path = url.getPath();
                    try (JarFile jar = new JarFile(new File(URI.create(path.substring(0, path.indexOf("!/")))))) {
                        for (ZipEntry e : jar.stream().toList()) {
                            if (e.getName().matches("assets/[^/]+/lang/en_us\\.json")) {
                                try (InputStream in = jar.getInputStream(e)) {
                                    read(in, map);
                                }
                            }
                        }
                    }
                } else {
                    try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(Path.of(url.toURI()))) {
                        for (Path ns : namespaces) {
                            Path lang = ns.resolve("lang/en_us.json");
                            if (Files.isRegularFile(lang)) {
                                try (InputStream in = Files.newInputStream(lang)) {
                                    read(in, map);
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException | RuntimeException e) {
            System.err.println("[stand-in] cannot read the lang files: " + e);
        }
        return map;
    }

    private static void read(InputStream in, Map<String, String> map) throws IOException {
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet()) {
                // Stores each string as written, and a file read later overrides an earlier one.
                // Minecraft also rewrites %d and %f style placeholders to %s while loading, which
                // this stub does not do.
                map.put(e.getKey(), e.getValue().getAsString());
            }
        }
    }
}
