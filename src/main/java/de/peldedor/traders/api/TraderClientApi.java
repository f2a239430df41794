package de.peldedor.traders.api;

import de.peldedor.traders.client.PreviewEntities;
import de.peldedor.traders.client.editor.TraderEditorScreen;
import de.peldedor.traders.model.TraderData;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-only companion of {@link TraderApi}. Call these only from the logical client.
 */
@OnlyIn(Dist.CLIENT)
public final class TraderClientApi {

    /**
     * Static helpers only, so no instances.
     */
    private TraderClientApi() {}

    /**
     * Opens the trader editor as a designer on the client.
     *
     * @param initial the data to edit, or {@code null} for {@link TraderApi#newDataClient()}
     * @param onDone  called with the final data
     */
    public static void openDesigner(@Nullable Screen parent, @Nullable TraderData initial,
                                    Consumer<TraderData> onDone) {
        // A null initial value falls back to a fresh client-side data object, so the server-only
        // defaults are never needed here.
        TraderEditorScreen.openDesigner(parent,
                initial == null ? TraderApi.newDataClient() : initial, onDone);
    }

    /** The model preview entity of a design, for custom rendering; may be {@code null}. */
    @Nullable
    public static LivingEntity previewEntity(TraderData data) {
        // May be null, so callers must check before rendering.
        return PreviewEntities.create(data);
    }
}
