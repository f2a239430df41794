// Example host program: boots the stand-in with the mod in run/, prints what the mod registered, then plays one flow: wand, editor, Done, one trade.
package example;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import de.peldedor.traders.ModRegistry;
import de.peldedor.traders.entity.TraderEntity;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.GameHost;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds only main, which StartTest also calls and whose printed lines it checks word for word, so
 * rewording an output line can break that test.
 */
public final class TraderExample {
    private TraderExample() {}

    public static void main(String[] args) {
        // The run folder is passed to the host as its game folder; the config files and the saved
        // frame are looked up through the host after this.
        GameHost host = GameHost.boot(Path.of("run"));

        ResourceLocation traderId = new ResourceLocation("kobasetraders", "trader");
        // containsKey is checked first so that traderType stays null, and the line reports
        // MISSING, when the id is not registered.
        EntityType<?> traderType = ForgeRegistries.ENTITY_TYPES.containsKey(traderId)
                ? ForgeRegistries.ENTITY_TYPES.getValue(traderId) : null;
        // The attributes part reads "no" both when the type is missing and when the
        // DefaultAttributes check is false; StartTest expects "registered, attributes: yes".
        System.out.println("entity " + traderId + ": " + (traderType != null ? "registered" : "MISSING")
                + ", attributes: " + (traderType != null && DefaultAttributes.m_22301_(traderType) ? "yes" : "no"));

        ResourceLocation wandId = new ResourceLocation("kobasetraders", "trader_wand");
        Item wand = ForgeRegistries.ITEMS.containsKey(wandId) ? ForgeRegistries.ITEMS.getValue(wandId) : null;
        if (wand == null) {
            System.out.println("item " + wandId + ": MISSING");
        } else {
            StringBuilder tabs = new StringBuilder();
            // Collects every creative tab whose item list holds a stack matching the wand; the
            // first hit gets no separator because the builder is still empty, so two tabs print as
            // "a, b".
            for (Map.Entry<ResourceKey<CreativeModeTab>, List<ItemStack>> tab : host.creativeTabs.entrySet()) {
                if (tab.getValue().stream().anyMatch(s -> s.m_150930_(wand))) {
                    tabs.append(tabs.length() == 0 ? "" : ", ").append(tab.getKey().location());
                }
            }
            // StartTest expects this line to end in "stack size 1, rarity UNCOMMON, creative tab
            // minecraft:tools_and_utilities", so the wand must sit in that one tab only.
            System.out.println("item " + wandId + ": registered, stack size " + new ItemStack(wand).m_41741_()
                    + ", rarity " + wand.rarity() + ", creative tab " + tabs);
        }

        for (String side : new String[] {"server", "client"}) {
            // Both files share the kobasetraders- prefix and differ only by side; a missing file
            // is still printed, with " (MISSING)" after its path.
            Path file = FMLPaths.CONFIGDIR.get().resolve("kobasetraders-" + side + ".properties");
            System.out.println(side + " config: " + file + (Files.exists(file) ? "" : " (MISSING)"));
        }

        // The flow: the local player uses the wand on the ground, the editor opens on the client.
        ServerPlayer player = host.player;
        Inventory inventory = player.m_150109_();
        // Records every slot before the flow changes the inventory, so the last step can write
        // each slot back.
        List<ItemStack> before = IntStream.range(0, inventory.m_6643_()).mapToObj(i -> inventory.m_8020_(i).m_41777_()).toList();
        // The main-hand stack is replaced by a new wand; whatever was there is among the recorded
        // slots and comes back at the end.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModRegistry.TRADER_WAND.get()));
        BlockPos ground = new BlockPos(2, 63, 5);
        host.useItemOn(player, InteractionHand.MAIN_HAND, ground, Direction.UP);
        // The trader is found by its block position, the one on the UP side of the clicked ground
        // block; orElseThrow ends the run if the wand use placed none there.
        TraderEntity trader = host.level.allEntities().stream()
                .filter(e -> e instanceof TraderEntity && e.m_20183_().equals(ground.m_121945_(Direction.UP)))
                .map(TraderEntity.class::cast).findFirst().orElseThrow();
        // The current screen is read straight after the use, expecting the editor that the wand
        // opened on the client.
        Screen editor = host.client.f_91080_;
        System.out.println("editor opened: " + editor.m_96636_().getString() + " for "
                + trader.m_5446_().getString() + " at " + trader.m_20183_().m_123344_());

        // In the editor the player picks the Baker template and clicks Done, where each is drawn.
        for (String label : List.of("Presets", "Baker", "Load all", "Done")) {
            // A fresh frame is rendered for every label because each click can change what is
            // drawn; the click lands 2 pixels right of and below the text's origin so it falls
            // inside the widget.
            GuiGraphics frame = host.client.renderFrame(0, 0);
            GuiGraphics.Text text = frame.texts.stream().filter(t -> t.text().equals(label)).findFirst().orElseThrow();
            host.client.click(text.x() + 2, text.y() + 2, 0);
            host.client.release(text.x() + 2, text.y() + 2, 0);
        }
        host.client.savePng(host.gameDir.resolve("editor.png"));
        System.out.println("the last editor frame is saved as " + host.gameDir.resolve("editor.png"));
        // A null current screen means Done closed the editor; the offer count shows what the Baker
        // template loaded.
        System.out.println("after Done: screen " + (host.client.f_91080_ == null ? "closed" : "open")
                + ", trader " + trader.m_5446_().getString() + " with " + trader.m_6616_().size() + " offers");

        // The player right-clicks the trader with an emerald and takes the bread trade.
        inventory.add(new ItemStack(Items.f_42616_));
        // Interacting with the trader opens its trading menu, which takeTrade at index 1 then
        // works on.
        host.interactEntity(player, trader, InteractionHand.MAIN_HAND);
        // The result of offer 1 is read before trading, so the printed count and name describe
        // what that offer gives.
        ItemStack bread = trader.m_6616_().get(1).m_45368_();
        boolean traded = host.takeTrade(player, 1);
        System.out.println("traded 1 emerald: " + (traded ? "got " + bread.m_41613_() + " "
                + bread.m_41786_().getString() : "refused"));

        // Leave the world as it was (the tests run this example in their shared world).
        host.closeMenu(player);
        // The trader is discarded after the menu is closed, then each recorded slot is written
        // back, which also drops the wand and anything the trade left in the inventory.
        trader.m_146870_();
        IntStream.range(0, before.size()).forEach(i -> inventory.setItem(i, before.get(i)));
    }
}
