// Stand-in for the render buffer source: nothing is drawn in the world here; it records each model and text label rendered in a frame.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.joml.Matrix4f;

/**
 * Minecraft's is an interface handing out vertex buffers, not recorded lists.
 */
public class MultiBufferSource {
    /** An entity model drawn with its texture and pose, while {@code owner} (the world entity) was rendered. */
    public record Model(Entity owner, Entity entity, ResourceLocation texture, Matrix4f pose) {}

    /** A text label drawn in the world, while {@code owner} was rendered. */
    public record Label(Entity owner, String text, float x, float y, int color, Font.DisplayMode mode, Matrix4f pose) {}

    public final List<Model> models = new ArrayList<>();
    public final List<Label> labels = new ArrayList<>();
    /** The world entity being rendered now (set by the client for each entity in view). */
    public Entity rendering;
}
