/*
 * Builds an unspawned trader entity for the designer preview, using the given data's appearance
 * and name. It returns null when mc.f_91073_ is null or the entity type creates nothing.
 */
package de.peldedor.traders.client;

import de.peldedor.traders.ModRegistry;
import de.peldedor.traders.entity.TraderEntity;
import de.peldedor.traders.model.TraderData;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** Throw-away client-side trader entities showing the designer's current appearance. */
public final class PreviewEntities {
    private PreviewEntities() {}

    @Nullable
    public static TraderEntity create(TraderData data) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return null;
        }
        TraderEntity e = ModRegistry.TRADER.get().m_20615_(mc.f_91073_);
        if (e != null) {
            // TraderRenderer checks this flag and draws no labels for the preview.
            e.preview = true;
            e.setAppearanceLocal(data.appearance);
            // A blank name leaves the custom name unset instead of showing an empty label.
            e.m_6593_(data.name.isBlank() ? null : Component.m_237113_(data.name));
        }
        return e;
    }
}
