package de.peldedor.traders.preset;

import de.peldedor.traders.PeldedorTraders;
import de.peldedor.traders.model.TraderJson;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Built-in trader templates shipped as JSON assets
 * ({@code assets/kobasetraders/trader_templates/}). Each is a regular
 * {@link TraderJson} document.
 */
public final class Templates {

    /**
     * Only these ids are ever looked up, so the resource path cannot be steered by arbitrary
     * input.
     */
    public static final List<String> IDS = List.of(
            "blacksmith", "baker", "farmer", "librarian", "cartographer",
            "bank", "jeweler", "animal_dealer", "wanderer", "peldedor_shop");

    private Templates() {}

    /** Parse a template by id; null when unknown or broken. */
    @Nullable
    public static TraderJson.Result load(String id) {
        String text = raw(id);
        if (text == null) return null;
        try {
            return TraderJson.parse(text);
        } catch (RuntimeException e) {
            // Logged at error level because shipped templates are expected to parse.
            PeldedorTraders.LOGGER.error("Broken trader template {}", id, e);
            return null;
        }
    }

    /** The raw JSON text of a template; null when unknown or unreadable. */
    @Nullable
    public static String raw(String id) {
        // Checked first so unknown ids never reach resource lookup.
        if (!IDS.contains(id)) return null;
        try (InputStream in = Templates.class.getResourceAsStream(
                "/assets/kobasetraders/trader_templates/" + id + ".json")) {
            // A missing asset yields null rather than an exception; try-with-resources accepts the
            // null stream.
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
