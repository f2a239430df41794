// Stand-in for Minecraft's enchanted book: always glints; stores its enchantments under "StoredEnchantments".
package net.minecraft.world.item;

import net.minecraft.world.item.enchantment.EnchantmentInstance;

public class EnchantedBookItem extends Item {

    public EnchantedBookItem(Properties properties) {
        super(properties);
    }

    /** addEnchantment: stores (or replaces the level of) the enchantment on the book. */
    public static void m_41153_(ItemStack stack, EnchantmentInstance instance) {
        // Any level replaces the old one; Minecraft keeps the higher.
        ItemStack.putEnchantment(stack.m_41784_(), "StoredEnchantments", instance.enchantment, instance.level);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}
