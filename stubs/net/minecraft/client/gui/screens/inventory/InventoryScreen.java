// Stand-in for the inventory screen's entity preview: here it draws only a frame the size of the entity at the given scale and records the entity drawn.
package net.minecraft.client.gui.screens.inventory;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;

public class InventoryScreen {
    private InventoryScreen() {}

    /** renderEntityInInventory: a frame around where the entity (feet at x, y) would stand. */
    public static void m_280432_(GuiGraphics g, int x, int y, int scale, Quaternionf pose,
                                 @Nullable Quaternionf cameraOrientation, LivingEntity entity) {
        // pose and cameraOrientation are ignored here; Minecraft turns the rendered model with
        // them.
        int half = Math.max(1, (int) (entity.m_20205_() * scale / 2));
        int top = y - Math.max(1, (int) (entity.m_20206_() * scale));
        int color = 0xFF2EC4B6;
        g.entities.add(new GuiGraphics.EntityDrawn(entity, x, y, scale));
        g.m_280509_(x - half, top, x + half, top + 1, color);
        g.m_280509_(x - half, y - 1, x + half, y, color);
        g.m_280509_(x - half, top, x - half + 1, y, color);
        g.m_280509_(x + half - 1, top, x + half, y, color);
    }
}
