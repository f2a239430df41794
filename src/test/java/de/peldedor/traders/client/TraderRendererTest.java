/*
 * Tests how the client draws traders, reading the models and labels that rendering records in a
 * MultiBufferSource. Each appearance is drawn through a proxy entity: a villager with type,
 * profession and level, another entity type with its NBT, or a player model with a skin texture;
 * sleeping traders are laid flat along their home yaw. A renderer that throws, or an entity the
 * proxy cannot use, gives a villager instead. Labels follow name range and display options,
 * preview traders draw none, and leaving the world drops the cached proxies. The helpers spawn
 * ownerless server traders and filter render output by entity id, which server and client copies
 * share.
 */
package de.peldedor.traders.client;

import static de.peldedor.traders.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.PoseStack;

import de.peldedor.traders.Config;
import de.peldedor.traders.TestGame;
import de.peldedor.traders.api.TraderApi;
import de.peldedor.traders.entity.TraderEntity;
import de.peldedor.traders.model.Appearance;
import de.peldedor.traders.model.Behaviour;
import de.peldedor.traders.model.Clock;
import de.peldedor.traders.model.TraderData;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(TestGame.KeepWorld.class)
class TraderRendererTest {

    /** An ownerless server trader dx, dz blocks from the player; the host ticks so the client has its copy. */
    static Entity spawn(TraderData d, int dx, int dz) {
        // Placed at the player's block position shifted by (dx, 0, dz) with yaw 0 and no owner.
        Entity e = TraderApi.spawn(H.level, H.player.m_20183_().m_121955_(new BlockPos(dx, 0, dz)), 0f, d, null);
        H.tick();
        return e;
    }

    static TraderData data(Appearance a) {
        TraderData d = TraderApi.newData();
        d.appearance = a;
        return d;
    }

    static List<MultiBufferSource.Model> models(MultiBufferSource b, Entity server) {
        // The buffer holds models for every drawn entity, so they are matched to the trader by
        // entity id.
        return b.models.stream().filter(m -> m.owner().m_19879_() == server.m_19879_()).toList();
    }

    static Entity model(Entity server) {
        // Exactly one model per trader is expected; the result is the proxy entity drawn for it.
        List<MultiBufferSource.Model> m = models(H.client.renderWorld(1f), server);
        assertEquals(1, m.size());
        return m.get(0).entity();
    }

    static List<String> labels(MultiBufferSource b, Entity server) {
        // Only labels in NORMAL display mode are kept, so each visible label is counted once.
        return b.labels.stream().filter(l -> l.owner().m_19879_() == server.m_19879_()
                && l.mode() == Font.DisplayMode.NORMAL).map(MultiBufferSource.Label::text).toList();
    }

    static Vector3f up(MultiBufferSource.Model m) {
        // The model's up direction: y 1.5 for an upright model scaled 1.5, and horizontal for a
        // sleeper.
        return m.pose().transformDirection(new Vector3f(0, 1, 0));
    }

    @Test
    void drawsEachLookThroughItsProxyModelAndLaysSleepersDown() {
        ResourceLocation desert = new ResourceLocation("minecraft", "desert");
        ResourceLocation farmer = new ResourceLocation("minecraft", "farmer");
        TraderData follows = data(Appearance.villager(desert, farmer, 0).scale(1.5f));
        // With levels on, the proxy follows the trader's trade level; the level is set to 3 in
        // saved NBT and reloaded, so the reloaded trader must draw as a level 3 farmer.
        follows.settings.levels = true;
        Entity first = spawn(follows, 2, 2);
        CompoundTag saved = H.level.saveEntity(first);
        saved.m_128405_("TradeLevel", 3);
        H.level.unload(first);
        Entity levelled = H.level.loadEntity(saved);
        // Without levels, the level given in the appearance, 2, is what the proxy shows.
        Entity badged = spawn(data(Appearance.villager(desert, farmer, 2)), -2, 2);
        CompoundTag color = new CompoundTag();
        // The tag is passed as the sheep's NBT; the proxy sheep must save Color 14 back.
        color.m_128344_("Color", (byte) 14);
        Entity sheep = spawn(data(Appearance.entity(new ResourceLocation("minecraft", "sheep"), color)), 0, 4);
        // With this name the player model uses a default texture: true gives ALEX and false gives
        // STEVE, as asserted below.
        Entity alex = spawn(data(Appearance.player("RenderProbe7", true)), 4, 0);
        // closedNow sets hours that exclude now and SLEEP as the closed action.
        Entity steve = spawn(closedNow(data(Appearance.player("RenderProbe7", false)), Behaviour.Closed.SLEEP), -4, 0);
        TraderData turned = closedNow(data(Appearance.player("RenderProbe7", false)), Behaviour.Closed.SLEEP);
        turned.behaviour.homeYaw = 90f;
        Entity sideways = spawn(turned, -4, 4);
        // The sleep and label checks below run on the state after these 20 ticks.
        H.tick(20);

        MultiBufferSource b = H.client.renderWorld(1f);
        MultiBufferSource.Model v = models(b, levelled).get(0);
        VillagerData desertFarmer = new VillagerData(BuiltInRegistries.f_256934_.m_6612_(desert).orElseThrow(),
                ForgeRegistries.VILLAGER_PROFESSIONS.getValue(farmer), 3);
        assertEquals(desertFarmer, ((Villager) v.entity()).m_7141_());
        assertEquals(1.5f, up(v).y, 1e-4);
        assertEquals(2, ((Villager) models(b, badged).get(0).entity()).m_7141_().level());
        MultiBufferSource.Model s = models(b, sheep).get(0);
        assertEquals(EntityType.SHEEP, s.entity().m_6095_());
        assertEquals(14, s.entity().m_20240_(new CompoundTag()).m_128445_("Color"));
        assertEquals(SkinCache.ALEX, models(b, alex).get(0).texture());
        MultiBufferSource.Model sleeper = models(b, steve).get(0);
        assertEquals(SkinCache.STEVE, sleeper.texture());
        // A sleeper lies flat, so up has no y part; at home yaw 0 it points along +z, and at yaw
        // 90 along -x.
        assertEquals(0f, up(sleeper).y, 1e-4);
        assertEquals(1f, up(sleeper).z, 1e-4, "along home yaw 0");
        assertEquals(-1f, up(models(b, sideways).get(0)).x, 1e-4, "along home yaw 90");
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void modelsThatFailToRenderOrCannotBeMadeAreReplacedByAVillager() {
        EntityRenderDispatcher dispatcher = H.client.m_91290_();
        // The normal dragon renderer is kept and put back in finally so later tests draw dragons
        // as usual.
        EntityRenderer plain = dispatcher.m_114382_(EntityType.ENDER_DRAGON.m_20615_(H.client.f_91073_));
        // This renderer pushes a pose, moves it 100 up and throws, so the checks below show both
        // the villager fallback and that the pushed pose is undone.
        dispatcher.registerAll(Map.of(EntityType.ENDER_DRAGON, ctx -> new EntityRenderer<Entity>(ctx) {
            @Override
            public void m_7392_(Entity e, float yaw, float pt, PoseStack pose, MultiBufferSource b, int light) {
                pose.m_85836_();
                pose.m_252880_(0f, 100f, 0f);
                throw new IllegalStateException("model cannot be drawn");
            }

            @Override
            public ResourceLocation m_5478_(Entity e) {
                return null;
            }
        }));
        try {
            CompoundTag once = new CompoundTag();
            once.m_128379_("RenderProbe7", true);
            TraderData named = data(Appearance.entity(new ResourceLocation("minecraft", "ender_dragon"), once).scale(2f));
            named.name = "Drake";
            Entity dragon = spawn(named, 3, 3);
            Entity orb = spawn(data(Appearance.entity(new ResourceLocation("minecraft", "experience_orb"), once)), -3, 3);
            MultiBufferSource b = H.client.renderWorld(1f);
            // No dragon model is recorded, yet its name label sits at height plus 0.5, which shows
            // the 100-block shift was popped.
            assertTrue(models(b, dragon).isEmpty());
            MultiBufferSource.Label name = b.labels.stream().filter(l -> l.owner().m_19879_() == dragon.m_19879_()).findFirst().orElseThrow();
            assertEquals(dragon.m_20206_() + 0.5f, name.pose().getTranslation(new Vector3f()).y, 1e-4, "the failed renderer's poses are popped");
            assertInstanceOf(Villager.class, models(b, orb).get(0).entity());
            // A later frame draws exactly one villager for the dragon.
            assertInstanceOf(Villager.class, model(dragon));
        } finally {
            dispatcher.registerAll(Map.of(EntityType.ENDER_DRAGON, ctx -> plain));
        }
    }

    @Test
    void labelsShowNameTitleAndClosedSignWithinTheNameRange() {
        // Closed with SIGN: the labels are name, title and "Closed until" with the opening time.
        TraderData named = closedNow(data(new Appearance()), Behaviour.Closed.SIGN);
        named.name = "Bob";
        named.appearance.title = "Baker";
        Entity bob = spawn(named, 3, 0);
        Entity sleeper = spawn(closedNow(data(new Appearance()), Behaviour.Closed.SLEEP), -6, 0);
        TraderData hidden = data(Appearance.player("RenderProbe7", false));
        hidden.name = "Hidden";
        // showName off must hide both the trader's name and any tag of the player proxy.
        hidden.appearance.showName = false;
        Entity skin = spawn(hidden, 0, 3);
        H.tick(20);
        String until = "Closed until " + Clock.format(named.behaviour.openFrom);
        MultiBufferSource b = H.client.renderWorld(1f);
        assertEquals(List.of("Bob", "Baker", until), labels(b, bob));
        assertEquals(List.of("Sleeping"), labels(b, sleeper));
        assertEquals(List.of(), labels(b, skin)); // neither the hidden name nor the proxy's own tag
        // With range 4, Bob at 3 blocks keeps all three labels, while the sleeper at 6 blocks
        // loses its label but is still drawn.
        Config.NAME_RANGE.set(4);
        MultiBufferSource near = H.client.renderWorld(1f);
        assertEquals(3, labels(near, bob).size());
        assertEquals(List.of(), labels(near, sleeper));
        assertEquals(1, models(near, sleeper).size());
        Config.SHOW_TITLES.set(false);
        Config.SHOW_CLOSED_SIGN.set(false);
        assertEquals(List.of("Bob"), labels(H.client.renderWorld(1f), bob));
        // Hiding the GUI removes every label.
        H.client.f_91066_.hideGui = true;
        assertEquals(List.of(), labels(H.client.renderWorld(1f), bob));
    }

    @Test
    void previewTradersDrawNoLabelsAndLeavingTheWorldDropsTheProxies() {
        TraderData d = data(new Appearance());
        d.name = "Bob";
        TraderEntity preview = PreviewEntities.create(d);
        preview.m_6034_(H.player.m_20185_() + 2, H.player.m_20186_(), H.player.m_20189_());
        MultiBufferSource b = new MultiBufferSource();
        // The preview is drawn directly into a fresh buffer with light 0xF000F0: one model and no
        // labels.
        H.client.m_91290_().m_114382_(preview).m_7392_(preview, 0f, 1f, new PoseStack(), b, 0xF000F0);
        assertEquals(1, b.models.size());
        assertEquals(List.of(), b.labels);

        Entity bob = spawn(d, 2, 0);
        Entity proxy = model(bob);
        // While in the world, the same proxy is reused from frame to frame.
        assertSame(proxy, model(bob));
        ClientLevel level = H.client.f_91073_;
        LocalPlayer me = H.client.f_91074_;
        H.client.leaveWorld();
        // After leaving and starting again with the same level and player, a new proxy is made.
        Minecraft.start(level, me);
        assertNotSame(proxy, model(bob));
    }
}
