/*
 * Wires the client side together at startup. Renderer registration goes on the mod bus, while
 * name-tag, greeting-overlay and logout listeners go on the global Forge bus. When the JVM is
 * started with the kobasetraders.uitest system property set to true, an extra test hook is loaded
 * by reflection.
 */
package de.peldedor.traders.client;

import de.peldedor.traders.ModRegistry;

import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;

public final class ClientSetup {
    private ClientSetup() {}

    public static void init(IEventBus modBus) {
        modBus.addListener(ClientSetup::registerRenderers);
        MinecraftForge.EVENT_BUS.addListener(ClientSetup::onNameTag);
        MinecraftForge.EVENT_BUS.addListener(GreetingOverlay::onRender);
        MinecraftForge.EVENT_BUS.addListener(GreetingOverlay::onScreenOpening);
        MinecraftForge.EVENT_BUS.addListener(GreetingOverlay::onScreenClosing);
        // Logging out drops every cached proxy model, so models built against the old level are
        // not reused in the next world.
        MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut evt) -> ModelProxies.clear());
        // Boolean.getBoolean reads a JVM system property, not a config value, so this branch runs
        // only when the launch arguments set -Dkobasetraders.uitest=true.
        if (Boolean.getBoolean("kobasetraders.uitest")) {
            try {
                // The class is looked up by name, so it is needed only when the flag is on; if it
                // or its static init method is missing, setup fails with IllegalStateException.
                Class.forName("de.peldedor.traders.gametest.UiSmokeTest").getMethod("init").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void registerRenderers(final EntityRenderersEvent.RegisterRenderers evt) {
        evt.registerEntityRenderer(ModRegistry.TRADER.get(), TraderRenderer::new);
    }

    // Proxy models never show a vanilla name tag; the trader renderer draws the labels.
    private static void onNameTag(RenderNameTagEvent evt) {
        // Proxies get this tag from ModelProxies when they are created, so only proxy entities are
        // matched here and real entities keep their normal tags.
        if (evt.getEntity().m_19880_().contains(ModelProxies.PROXY_TAG)) {
            evt.setResult(Event.Result.DENY);
        }
    }
}
