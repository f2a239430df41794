package de.peldedor.traders.server;

import static de.peldedor.traders.TestGame.H;

import de.peldedor.traders.TestGame;
import de.peldedor.traders.api.TraderApi;
import de.peldedor.traders.entity.TraderEntity;
import de.peldedor.traders.model.TraderData;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.extension.ExtendWith;

/** The world, players and config as the server-side tests use them; each test leaves them as it found them. */
@ExtendWith(TestGame.KeepWorld.class)
abstract class ServerTestBase {
    /** The local player (op, creative), whose client runs here. */
    final ServerPlayer dev = H.player;
    /** A survival player without op rights and without a client; joins before the world is noted, so stays on. */
    final ServerPlayer sam = H.server.players().stream().filter(p -> p.m_36316_().getName().equals("Sam")).findFirst()
            .orElseGet(() -> H.addPlayer("Sam"));

    /** Spawns a trader at {@code pos} through the server's own spawn, changed by {@code setup}. */
    TraderEntity spawn(BlockPos pos, UUID owner, Consumer<TraderData> setup) {
        TraderData d = new TraderData();
        setup.accept(d);
        // Every test trader faces yaw 0 and goes through the API spawn, so owner counting happens
        // as in the game.
        return (TraderEntity) TraderApi.spawn(H.level, pos, 0f, d, owner);
    }

    /**
     * Other tests may leave traders behind, so tests compare this count before and after instead
     * of expecting a fixed number.
     */
    int owned(ServerPlayer p) {
        return OwnerRegistry.get(H.server).count(p.m_20148_());
    }
}
