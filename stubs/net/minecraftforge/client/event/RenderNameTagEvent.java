// Stand-in for Forge's name tag event: posted before a name tag draws; a DENY result hides it.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

public class RenderNameTagEvent extends Event {
    private final Entity entity;

    /** Only the entity is kept; the rest is taken as the poster has it. */
    public RenderNameTagEvent(Entity entity, Component content, EntityRenderer<?> renderer, PoseStack poseStack,
            MultiBufferSource buffers, int packedLight, float partialTick) {
        // Forge's event also exposes and replaces the content.
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}
