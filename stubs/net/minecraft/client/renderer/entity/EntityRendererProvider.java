// Stand-in for an entity renderer factory: makes a renderer from the context (dispatcher and font).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    /** create */
    EntityRenderer<T> m_174009_(Context context);

    /**
     * Minecraft's Context also carries models and resources.
     */
    final class Context {
        final EntityRenderDispatcher dispatcher;
        final Font font;

        Context(EntityRenderDispatcher dispatcher, Font font) {
            this.dispatcher = dispatcher;
            this.font = font;
        }
    }
}
