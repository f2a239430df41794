/*
 * Attaches onEntityInteract to the Forge event bus once register is called. From then on it stops
 * any interaction with a TraderEntity made while holding one particular item.
 */
package de.peldedor.traders.server;

import de.peldedor.traders.entity.TraderEntity;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/**
 * Server-side event glue: cancels interacting with a trader while holding
 * a specific item.
 */
public final class ServerEvents {

    private ServerEvents() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(ServerEvents::onEntityInteract);
    }

    private static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getTarget() instanceof TraderEntity
                && event.getItemStack().m_150930_(Items.f_42656_)) {
            // Both the cancel and the FAIL result are set, so the interaction does not go ahead
            // and is reported as failed.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }
}
