// Stand-in for the maker's ConfigOption: one typed option with its default, kept value and read-back rule.
package de.peldedor.core.config;

import java.util.function.Function;

public final class ConfigOption<T> {
    private final String key;
    private final String comment;
    private final T defaultValue;
    /** Turns the file's text into a value, or null when the text is not usable. */
    private final Function<String, T> parser;
    /** Turns a value into the file's text. */
    private final Function<T, String> writer;
    /** Extra comment line describing the allowed values. */
    private final String allowed;
    private T value;

    ConfigOption(String key, String comment, T defaultValue, String allowed,
                 Function<String, T> parser, Function<T, String> writer) {
        this.key = key;
        this.comment = comment;
        this.defaultValue = defaultValue;
        this.allowed = allowed;
        this.parser = parser;
        this.writer = writer;
        this.value = defaultValue;
    }

    /** The current value (the default until the config is registered). */
    public T get() {
        return value;
    }

    /** Plain: sets the value in memory (the file is not changed). */
    public void set(T value) {
        this.value = value;
    }

    /** Plain: the option's key, e.g. {@code limits.maxTrades}. */
    public String key() {
        return key;
    }

    /** Plain: the default value. */
    public T defaultValue() {
        return defaultValue;
    }

    /** Reads {@code text} from the file; unusable text gives the default. */
    void load(String text) {
        T parsed = null;
        try {
            parsed = parser.apply(text.trim());
        } catch (RuntimeException ignored) {
            // unusable text: default below
        }
        value = parsed != null ? parsed : defaultValue;
    }

    /** The option as it is written into a missing file: comment, allowed values and default. */
    String describe() {
        StringBuilder sb = new StringBuilder();
        for (String line : comment.split("\n")) sb.append("# ").append(line).append('\n');
        sb.append("# ").append(allowed).append("Default: ").append(writer.apply(defaultValue)).append('\n');
        return sb.append(key).append('=').append(writer.apply(defaultValue)).append('\n').toString();
    }
}
