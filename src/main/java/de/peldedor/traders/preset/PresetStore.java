package de.peldedor.traders.preset;

import de.peldedor.traders.PeldedorTraders;
import de.peldedor.traders.model.TraderData;
import de.peldedor.traders.model.TraderJson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Player-managed trader presets: one JSON file per entry in
 * {@code trader_presets} under the game directory (created on the first save).
 * Files are {@link TraderJson} documents. Names are sanitized into safe file stems.
 */
public final class PresetStore {

    private PresetStore() {}

    /** The preset directory (not guaranteed to exist until the first save). */
    public static Path dir() {
        return FMLPaths.GAMEDIR.get().resolve("trader_presets");
    }

    /** Sorted preset names (file stems); empty when the directory is missing. */
    public static List<String> list() {
        Path dir = dir();
        List<String> names = new ArrayList<>();
        if (!Files.isDirectory(dir)) return names;
        try (Stream<Path> stream = Files.list(dir)) {
            stream.filter(PresetStore::isJson)
                    .forEach(p -> {
                        String n = p.getFileName().toString();
                        // Strips the five-character ".json" suffix; isJson matches
                        // case-insensitively, so "Shop.JSON" lists as "Shop".
                        names.add(n.substring(0, n.length() - 5));
                    });
        } catch (IOException e) {
            PeldedorTraders.LOGGER.warn("Cannot list trader presets", e);
        }
        // Case-insensitive sort keeps "baker" and "Bank" next to each other.
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    private static boolean isJson(Path p) {
        return p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".json");
    }

    /** Parse a named preset; null when missing or not a valid trader document. */
    @Nullable
    public static TraderJson.Result load(String name) {
        Path file = file(name);
        // Null when the name sanitizes to nothing, so the caller cannot tell that apart from a
        // missing file.
        if (file == null || !Files.isRegularFile(file)) return null;
        try {
            return TraderJson.parse(Files.readString(file, StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            PeldedorTraders.LOGGER.warn("Cannot read trader preset {}", file, e);
            return null;
        }
    }

    /** Write (overwrite) a named preset; returns the file written, or null. */
    @Nullable
    public static Path save(String name, TraderData data, String description) {
        Path file = file(name);
        if (file == null) return null;
        try {
            // The directory is created lazily here, which is why list() tolerates it being absent.
            Files.createDirectories(file.getParent());
            Files.writeString(file, TraderJson.toString(TraderJson.toJson(data, description)),
                    StandardCharsets.UTF_8);
            return file;
        } catch (IOException e) {
            PeldedorTraders.LOGGER.warn("Cannot save trader preset {}", file, e);
            return null;
        }
    }

    /** Delete a named preset; true when a file was removed. */
    public static boolean delete(String name) {
        Path file = file(name);
        try {
            // An empty sanitized name short-circuits to false without touching the disk.
            return file != null && Files.deleteIfExists(file);
        } catch (IOException e) {
            return false;
        }
    }

    /** The file a preset name maps to (null when the name sanitizes to ""). */
    @Nullable
    public static Path file(String name) {
        String clean = sanitize(name);
        // Different typed names can map to the same file, e.g. "my/shop" and "myshop" both become
        // "myshop.json". A listed file with another-case extension, e.g. "Shop.JSON", is that file.
        if (clean.isEmpty()) return null;
        Path file = dir().resolve(clean + ".json");
        if (Files.exists(file) || !Files.isDirectory(dir())) return file;
        try (Stream<Path> stream = Files.list(dir())) {
            return stream.filter(p -> isJson(p) && p.getFileName().toString().length() == clean.length() + 5
                    && p.getFileName().toString().startsWith(clean)).findFirst().orElse(file);
        } catch (IOException e) {
            return file;
        }
    }

    /** Reduce a typed name to a filesystem-safe stem (keeps letters, digits, a few separators). */
    public static String sanitize(String name) {
        StringBuilder sb = new StringBuilder();
        // Path separators and other symbols are dropped, never replaced; "a/b" becomes "ab".
        for (char c : name.trim().toCharArray()) {
            if (Character.isLetterOrDigit(c) || c == ' ' || c == '-' || c == '_' || c == '.') {
                sb.append(c);
            }
        }
        // Trimmed again because removed characters can expose edge spaces.
        String s = sb.toString().trim();
        while (s.startsWith(".")) s = s.substring(1);   // no hidden files / traversal
        // Capped at 48 characters after stripping, e.g. ".. x" becomes " x" then is kept as is.
        return s.length() > 48 ? s.substring(0, 48) : s;
    }
}
