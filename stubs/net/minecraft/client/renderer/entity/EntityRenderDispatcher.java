// Stand-in for the entity render dispatcher: renderers by entity type (registered ones, else a plain one that records the model), camera distance and orientation from the local player.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final EntityRendererProvider.Context context;
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final PlainRenderer plain;

    public EntityRenderDispatcher(Font font) {
        this.context = new EntityRendererProvider.Context(this, font);
        this.plain = new PlainRenderer(context);
    }

    /** Plain: makes and keeps a renderer from each provider (the ones registered through Forge's RegisterRenderers). */
    public void registerAll(Map<EntityType<?>, EntityRendererProvider<?>> providers) {
        providers.forEach((type, provider) -> renderers.put(type, provider.m_174009_(context)));
    }

    /** getRenderer: the one registered for the entity's type, else the plain renderer. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<T> m_114382_(T entity) {
        return (EntityRenderer<T>) renderers.getOrDefault(entity.m_6095_(), plain);
    }

    /** distanceToSqr from the camera (the local player). */
    public double m_114471_(Entity entity) {
        // Measured from the local player, where Minecraft uses the camera position; with no player
        // this gives 0.
        Entity camera = Minecraft.m_91087_().f_91074_;
        return camera == null ? 0.0 : entity.m_20280_(camera);
    }

    /** cameraOrientation: the local player's view direction. */
    public Quaternionf m_253208_() {
        Entity camera = Minecraft.m_91087_().f_91074_;
        float yaw = camera == null ? 0.0F : camera.m_146908_();
        float pitch = camera == null ? 0.0F : camera.m_146909_();
        // Built from the player's yaw and pitch each call; Minecraft returns the camera rotation
        // it stored before rendering.
        return new Quaternionf().rotationYXZ((float) Math.toRadians(180.0F - yaw), (float) Math.toRadians(-pitch), 0.0F);
    }

    /** The renderer of entities without a registered one: records the model with its texture and pose, then the name tag. */
    static final class PlainRenderer extends EntityRenderer<Entity> {
        PlainRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void m_7392_(Entity entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
            buffers.models.add(new MultiBufferSource.Model(buffers.rendering, entity, m_5478_(entity),
                    new Matrix4f(pose.m_85850_().m_252922_())));
            super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
        }

        /** A player's skin, else textures/entity/<type>.png. */
        @Override
        public ResourceLocation m_5478_(Entity entity) {
            if (entity instanceof AbstractClientPlayer player) {
                return player.m_108560_();
            }
            ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
            return new ResourceLocation(id == null ? "minecraft" : id.m_135827_(),
                    "textures/entity/" + (id == null ? "unknown" : id.m_135815_()) + ".png");
        }
    }
}
