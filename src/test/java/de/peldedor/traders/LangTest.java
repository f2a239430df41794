/*
 * Collects every complete mod translation key that appears as a string literal in the main sources
 * and checks that each has English text. The sources are scanned by walking src/main/java relative
 * to the working directory and matching KEY in each .java file; keys are gathered in a sorted set,
 * so duplicates count once and any failure lists them in order.
 */
package de.peldedor.traders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

class LangTest {

    /** A complete key of the mod's own, as a string literal in the sources (prefixes ending in '.' or '_' are left out). */
    private static final Pattern KEY = Pattern.compile("\"([a-z_]+\\.kobasetraders\\.[a-z0-9_.]*[a-z0-9])\"");

    @Test
    void everyLiteralKeyInTheSourcesHasEnglishText() throws IOException {
        TreeSet<String> keys = new TreeSet<>();
        // Files.walk keeps directory handles open, so the stream is closed by try-with-resources.
        try (Stream<Path> files = Files.walk(Path.of("src", "main", "java"))) {
            files.filter(p -> p.toString().endsWith(".java")).forEach(p -> {
                try {
                    Matcher m = KEY.matcher(Files.readString(p));
                    while (m.find()) keys.add(m.group(1));
                } catch (IOException e) {
                    // The lambda cannot throw a checked exception, so the read failure is wrapped
                    // and still fails the test.
                    throw new UncheckedIOException(e);
                }
            });
        }
        // Requiring more than 50 keys guards against a scan that finds nothing, as from another
        // working directory, and passes trivially.
        assertTrue(keys.size() > 50, keys.toString());
        // A translatable component with no text for its key renders as the key itself, so equality
        // marks a missing entry.
        List<String> missing = keys.stream().filter(k -> Component.m_237115_(k).getString().equals(k)).toList();
        // Comparing with an empty list makes a failure print exactly the keys that lack text.
        assertEquals(List.of(), missing);
    }
}
