/*
 * Serves as the mod entry point. The constructor passes the mod event bus to ModRegistry,
 * registers the config, network and server events, and on the client hands the same bus to
 * ClientSetup.
 */
package de.peldedor.traders;

import com.mojang.logging.LogUtils;

import de.peldedor.traders.client.ClientSetup;
import de.peldedor.traders.network.ModNetwork;
import de.peldedor.traders.server.ServerEvents;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * PeldeDorTraders mod entry point: registers content, config, networking, server events and,
 * on the client, the client setup.
 */
@Mod(PeldedorTraders.MOD_ID)
public class PeldedorTraders {

    public static final String MOD_ID = "kobasetraders";
    public static final Logger LOGGER = LogUtils.getLogger();

    public PeldedorTraders() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        ModRegistry.register(modBus);
        Config.register();
        ModNetwork.register();
        ServerEvents.register();

        // The nested supplier keeps ClientSetup from loading on a dedicated server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientSetup.init(modBus));
    }
}
