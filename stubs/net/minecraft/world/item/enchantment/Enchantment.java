// Stand-in for Minecraft's Enchantment: a registered id with a maximum level and a display name.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class Enchantment {
    private static final String[] ROMAN = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
    private final int maxLevel;

    public Enchantment(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    /** "Sharpness V": the translated name (words of the id as fallback) and the level unless the maximum is 1. */
    public Component getFullname(int level) {
        ResourceLocation id = BuiltInRegistries.ENCHANTMENT.m_7981_(this);
        String path = id == null ? "unknown" : id.m_135815_();
        Component name = Component.m_264568_("enchantment." + (id == null ? "minecraft" : id.m_135827_())
                + "." + path, Item.words(path));
        if (level == 1 && maxLevel == 1) {
            return name;
        }
        // Minecraft translates enchantment.level.N and colours the name; here roman literals, no
        // colour.
        return name.m_7220_(Component.m_237113_(" " + (level >= 1 && level <= 10 ? ROMAN[level - 1] : String.valueOf(level))));
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ENCHANTMENT.m_7981_(this));
    }
}
