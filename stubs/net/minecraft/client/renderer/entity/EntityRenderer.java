// Stand-in for the base entity renderer: draws nothing itself; for a living entity it posts Forge's RenderNameTagEvent and records the name tag when shown.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;

public abstract class EntityRenderer<T extends Entity> {
    /** entityRenderDispatcher */
    protected final EntityRenderDispatcher f_114476_;
    /** shadowRadius */
    protected float f_114477_;
    private final Font font;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.f_114476_ = context.dispatcher;
        this.font = context.font;
    }

    /** render: the name tag of a living entity within 64 blocks, unless a RenderNameTagEvent listener denies it. */
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        if (!(entity instanceof LivingEntity) || f_114476_.m_114471_(entity) > 64.0 * 64.0) {
            return;
        }
        Component name = entity.m_5446_();
        RenderNameTagEvent evt = new RenderNameTagEvent(entity, name, this, pose, buffers, light, partialTick);
        MinecraftForge.EVENT_BUS.post(evt);
        Event.Result result = evt.getResult();
        // A player or any named entity shows its tag by default here, whereas vanilla's
        // living-entity renderer also hides the camera entity's own tag and the tags of invisible
        // or team-hidden entities.
        boolean byDefault = entity.m_8077_() || entity instanceof Player;
        if (result == Event.Result.DENY || result == Event.Result.DEFAULT && !byDefault) {
            return;
        }
        pose.m_85836_();
        pose.m_252880_(0.0F, entity.m_20206_() + 0.5F, 0.0F);
        pose.m_252781_(f_114476_.m_253208_());
        pose.m_85841_(-0.025F, -0.025F, 0.025F);
        font.m_272077_(name, -font.m_92852_(name) / 2.0F, 0.0F, 0xFFFFFFFF, false, pose.m_85850_().m_252922_(),
                buffers, Font.DisplayMode.NORMAL, 0, light);
        pose.m_85849_();
    }

    /** getTextureLocation */
    public abstract ResourceLocation m_5478_(T entity);

    /** getFont */
    public Font m_114481_() {
        return font;
    }
}
