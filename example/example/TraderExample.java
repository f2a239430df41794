// Example host program: boots the stand-in with the mod in run/ and prints what the mod registered and where its config files are.
package example;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.GameHost;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

public final class TraderExample {
    private TraderExample() {}

    public static void main(String[] args) {
        GameHost host = GameHost.boot(Path.of("run"));

        ResourceLocation traderId = new ResourceLocation("kobasetraders", "trader");
        EntityType<?> trader = ForgeRegistries.ENTITY_TYPES.containsKey(traderId)
                ? ForgeRegistries.ENTITY_TYPES.getValue(traderId) : null;
        System.out.println("entity " + traderId + ": " + (trader != null ? "registered" : "MISSING")
                + ", attributes: " + (trader != null && DefaultAttributes.m_22301_(trader) ? "yes" : "no"));

        ResourceLocation wandId = new ResourceLocation("kobasetraders", "trader_wand");
        Item wand = ForgeRegistries.ITEMS.containsKey(wandId) ? ForgeRegistries.ITEMS.getValue(wandId) : null;
        if (wand == null) {
            System.out.println("item " + wandId + ": MISSING");
        } else {
            StringBuilder tabs = new StringBuilder();
            for (Map.Entry<ResourceKey<CreativeModeTab>, List<ItemStack>> tab : host.creativeTabs.entrySet()) {
                if (tab.getValue().stream().anyMatch(s -> s.m_150930_(wand))) {
                    tabs.append(tabs.length() == 0 ? "" : ", ").append(tab.getKey().location());
                }
            }
            System.out.println("item " + wandId + ": registered, stack size " + new ItemStack(wand).m_41741_()
                    + ", rarity " + wand.rarity() + ", creative tab " + tabs);
        }

        for (String side : new String[] {"server", "client"}) {
            Path file = FMLPaths.CONFIGDIR.get().resolve("kobasetraders-" + side + ".properties");
            System.out.println(side + " config: " + file + (Files.exists(file) ? "" : " (MISSING)"));
        }
    }
}
