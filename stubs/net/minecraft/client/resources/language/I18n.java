// Stand-in for Minecraft's client I18n: English text for a key, from the class path's lang files.
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;

public final class I18n {
    private I18n() {}

    /** get: the text with %s / %1$s filled from {@code args}; an unknown key gives the key. */
    public static String m_118938_(String key, Object... args) {
        return Component.m_237110_(key, args).getString();
    }

    /** exists: whether some lang file has {@code key}. */
    public static boolean m_118936_(String key) {
        return Language.get(key) != null;
    }
}
