/*
 * Draws a trader by handing its ModelProxies proxy, after syncing its pose, to that proxy's own
 * renderer. The proxy is scaled by the appearance and, while sleeping, laid flat along the home
 * direction. When that renderer throws, the pose stack is unwound and the model is marked broken,
 * so the villager fallback is used next frame. Name, title and status labels are drawn afterwards
 * for every non-preview trader within the configured range.
 */
package de.peldedor.traders.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import de.peldedor.traders.Config;
import de.peldedor.traders.entity.TraderEntity;
import de.peldedor.traders.model.Appearance;
import de.peldedor.traders.model.Clock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4f;

/**
 * Renders a trader through its proxy model, plus optional name/title/status labels.
 */
public class TraderRenderer extends EntityRenderer<TraderEntity> {
    private static final ResourceLocation FALLBACK = new ResourceLocation("minecraft", "textures/entity/villager/villager.png");

    public TraderRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // Only an initial value, because every render call recomputes it from the trader's width.
        this.f_114477_ = 0.5F;
    }

    @Override
    public void m_7392_(TraderEntity trader, float yaw, float pt, PoseStack pose, MultiBufferSource buffers, int light) {
        Appearance a = trader.appearance();
        boolean sleeping = trader.isSleepingNow();
        LivingEntity proxy = ModelProxies.get(trader);
        // Width 0.6 gives 0.48; width 2.5 would give 2.0 but is capped at 1.5.
        f_114477_ = Math.min(1.5F, trader.m_20205_() * 0.8F); // shadow follows the trader's width
        if (proxy != null) {
            ModelProxies.sync(trader, proxy, sleeping);
            pose.m_85836_();
            if (sleeping) {
                // lay the model down along the home direction
                float height = proxy.m_20206_() * a.scale;
                // 180 minus home yaw minus 180 is simply the negated home yaw, so a home yaw of 90
                // rotates by -90.
                pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - trader.syncedHomeYaw() - 180.0F));
                pose.m_85837_(0.0, 0.3, -height / 2.0F); // sleep surface + pivot to the model's feet
                // After the offset, this quarter turn tips the upright model onto its back.
                pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
            }
            pose.m_85841_(a.scale, a.scale, a.scale);
            // The current pose is recorded so the catch block can pop back to exactly this level.
            PoseStack.Pose own = pose.m_85850_();
            // a model that fails to render is marked broken and replaced by a villager
            try {
                EntityRenderer<LivingEntity> r = f_114476_.m_114382_(proxy);
                // Sleeping passes a fixed yaw of 180 to match the fixed rotation that sync gives
                // sleeping proxies.
                r.m_7392_(proxy, sleeping ? 180.0F : yaw, pt, pose, buffers, light);
            } catch (RuntimeException | LinkageError e) {
                // The poses the failed renderer left pushed are popped back to this one, which is
                // popped below, and the next frame uses the villager fallback.
                while (pose.m_85850_() != own) {
                    pose.m_85849_();
                }
                ModelProxies.markBroken(trader);
            }
            // This pop pairs with the push above and runs on both the success and the failure
            // path.
            pose.m_85849_();
        }
        if (!trader.preview) {
            renderLabels(trader, a, sleeping, pose, buffers, light);
        }
    }

    private void renderLabels(TraderEntity trader, Appearance a, boolean sleeping, PoseStack pose, MultiBufferSource buffers, int light) {
        int range = Config.NAME_RANGE.get();
        // Squared distances are compared, so with a range of 16 any trader farther than 256
        // squared units away gets no labels.
        if (f_114476_.m_114471_(trader) > (double) range * range || !Minecraft.m_91404_()) {
            return;
        }
        List<Component> lines = new ArrayList<>();
        // Lines are collected as name, then title, then status. While sleeping, the sleeping label
        // replaces the closed label, and a negative closedUntil means the trader is open, so no
        // closed label is shown.
        if (a.showName && trader.m_8077_()) {
            lines.add(trader.m_5446_());
        }
        if (Config.SHOW_TITLES.get() && !a.title.isBlank()) {
            lines.add(Component.m_237113_(a.title).m_130940_(ChatFormatting.GOLD));
        }
        if (Config.SHOW_CLOSED_SIGN.get()) {
            if (sleeping) {
                lines.add(Component.m_237115_("label.kobasetraders.sleeping").m_130940_(ChatFormatting.AQUA));
            } else if (trader.closedUntil() >= 0) {
                lines.add(Component.m_237110_("label.kobasetraders.closed", Clock.format(trader.closedUntil()))
                        .m_130940_(ChatFormatting.RED));
            }
        }
        if (lines.isEmpty()) {
            return;
        }
        // lower label height while lying down
        float top = sleeping ? 0.9F : trader.m_20206_() + 0.5F;
        pose.m_85836_();
        pose.m_252880_(0.0F, top, 0.0F);
        pose.m_252781_(f_114476_.m_253208_());
        // The negative x and y scale flips text into world orientation at 0.025 units per pixel,
        // so each decrease of y further down draws the next line higher: the name sits lowest and
        // the status sits on top.
        pose.m_85841_(-0.025F, -0.025F, 0.025F);
        Matrix4f matrix = pose.m_85850_().m_252922_();
        Font font = m_114481_();
        // The returned opacity is scaled to 0..255 and shifted into the alpha byte; an opacity of
        // 0.25 gives 63, which is 0x3F000000.
        int bg = (int) (Minecraft.m_91087_().f_91066_.m_92141_(0.25F) * 255.0F) << 24;
        float y = 0.0F;
        for (Component c : lines) {
            float x = -font.m_92852_(c) / 2.0F;
            // The faint see-through pass with the background stays visible behind blocks, and the
            // second, opaque pass draws the readable text where nothing is in the way.
            font.m_272077_(c, x, y, 0x20FFFFFF, false, matrix, buffers, Font.DisplayMode.SEE_THROUGH, bg, light);
            font.m_272077_(c, x, y, 0xFFFFFFFF, false, matrix, buffers, Font.DisplayMode.NORMAL, 0, light);
            y -= 10.5F;
        }
        pose.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(TraderEntity trader) {
        // The entity's own texture is always the villager texture, whatever the appearance.
        return FALLBACK;
    }
}
