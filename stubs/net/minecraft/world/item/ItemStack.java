// Stand-in for Minecraft's ItemStack: item, count and NBT tag (enchantments, custom name), saved as {id, Count, tag}.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    /** The shared empty stack. */
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);

    @Nullable private final Item item;
    private int count;
    @Nullable private CompoundTag tag;

    public ItemStack(@Nullable ItemLike item) {
        this(item, 1);
    }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    /** isEmpty */
    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
    }

    /** getItem: air for an empty stack. */
    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    /** is(Item) */
    public boolean m_150930_(Item other) {
        return m_41720_() == other;
    }

    /** is(TagKey): the item is in that item tag. */
    public boolean m_204117_(TagKey<Item> tagKey) {
        return BuiltInRegistries.f_257033_.isInTag(tagKey, m_41720_());
    }

    /** getCount */
    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    /** setCount */
    public void m_41764_(int count) {
        this.count = count;
    }

    public void grow(int n) {
        count += n;
    }

    public void shrink(int n) {
        count -= n;
    }

    /** getMaxStackSize */
    public int m_41741_() {
        return m_41720_().maxStackSize();
    }

    /** copy: EMPTY for an empty stack, else a new stack with a copied tag. */
    public ItemStack m_41777_() {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.m_6426_();
        return copy;
    }

    /** hasTag */
    public boolean m_41782_() {
        return tag != null;
    }

    /** getTag */
    @Nullable
    public CompoundTag m_41783_() {
        return tag;
    }

    /** getOrCreateTag */
    public CompoundTag m_41784_() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    /** setTag */
    public void m_41751_(@Nullable CompoundTag tag) {
        this.tag = tag;
    }

    /** save: {id, Count, tag}. */
    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(m_41720_());
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        out.m_128344_("Count", (byte) m_41613_());
        if (tag != null) {
            out.m_128365_("tag", tag.m_6426_());
        }
        return out;
    }

    /** of: reads what save wrote; an unknown or missing id gives EMPTY. */
    public static ItemStack m_41712_(CompoundTag in) {
        ResourceLocation id = ResourceLocation.m_135820_(in.m_128461_("id"));
        Item item = BuiltInRegistries.f_257033_.m_6612_(id).orElse(null);
        if (item == null || item == Items.f_41852_) {
            return f_41583_;
        }
        ItemStack stack = new ItemStack(item, in.m_128445_("Count"));
        if (in.m_128441_("tag")) {
            stack.tag = in.m_128469_("tag").m_6426_();
        }
        return stack.m_41619_() ? f_41583_ : stack;
    }

    /** isSameItemSameTags */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && (a.m_41619_() && b.m_41619_() || Objects.equals(a.tag, b.tag));
    }

    /** isSameItem */
    public static boolean m_41656_(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_();
    }

    /** getHoverName: the custom name from display.Name, else the item's name. */
    public Component m_41786_() {
        CompoundTag display = tag == null ? null : tag.m_128469_("display");
        if (display != null && display.m_128441_("Name")) {
            String json = display.m_128461_("Name");
            try {
                // Only a top-level translate or text key is read, so styling and extra parts are
                // dropped, unlike Minecraft's full component parse.
                JsonElement el = JsonParser.parseString(json);
                if (el.isJsonObject() && el.getAsJsonObject().has("translate")) {
                    return Component.m_237115_(el.getAsJsonObject().get("translate").getAsString());
                }
                if (el.isJsonObject() && el.getAsJsonObject().has("text")) {
                    return Component.m_237113_(el.getAsJsonObject().get("text").getAsString());
                }
                if (el.isJsonPrimitive()) {
                    return Component.m_237113_(el.getAsString());
                }
            } catch (RuntimeException e) {
                // Unreadable JSON shows as literal text here; Minecraft removes display.Name and
                // falls back to the item's name.
                return Component.m_237113_(json);
            }
        }
        return m_41720_().getName(this);
    }

    /** setHoverName: stores the name's text as JSON in display.Name (null removes it). */
    public ItemStack m_41714_(@Nullable Component name) {
        CompoundTag display = m_41784_().m_128469_("display");
        if (name == null) {
            display.m_128473_("Name");
        } else {
            JsonObject json = new JsonObject();
            // Only the plain text is kept, so style and translation keys are lost; Minecraft
            // stores the whole component as JSON.
            json.addProperty("text", name.getString());
            display.m_128359_("Name", json.toString());
        }
        m_41784_().m_128365_("display", display);
        return this;
    }

    /** enchant: adds (or replaces the level of) an enchantment in the "Enchantments" list. */
    public void m_41663_(Enchantment enchantment, int level) {
        // An existing entry for the same enchantment is replaced here; Minecraft's enchant appends
        // a second entry.
        putEnchantment(m_41784_(), "Enchantments", enchantment, level);
    }

    /** Writes {id, lvl} into the list {@code listKey} of {@code tag}, replacing an entry with the same id. */
    public static void putEnchantment(CompoundTag tag, String listKey, Enchantment enchantment, int level) {
        ResourceLocation id = BuiltInRegistries.ENCHANTMENT.m_7981_(enchantment);
        ListTag list = new ListTag();
        for (Tag t : tag.m_128437_(listKey, 10)) {
            if (!((CompoundTag) t).m_128461_("id").equals(String.valueOf(id))) list.add(t);
        }
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("id", String.valueOf(id));
        entry.m_128405_("lvl", level);
        list.add(entry);
        tag.m_128365_(listKey, list);
    }

    /** The enchantments on this stack (applied and, for books, stored) by id, in order. */
    public Map<ResourceLocation, Integer> enchantments() {
        Map<ResourceLocation, Integer> out = new LinkedHashMap<>();
        if (tag != null) {
            for (String key : new String[] {"Enchantments", "StoredEnchantments"}) {
                for (Tag t : tag.m_128437_(key, 10)) {
                    CompoundTag c = (CompoundTag) t;
                    ResourceLocation id = ResourceLocation.m_135820_(c.m_128461_("id"));
                    if (id != null) out.put(id, c.m_128451_("lvl"));
                }
            }
        }
        return out;
    }

    /** Whether the stack shows the enchantment glint. */
    public boolean hasFoil() {
        return m_41720_().m_5812_(this);
    }

    /** The tooltip as the game shows it: name, enchantments, then the item's own lines. */
    public List<Component> getTooltipLines(@Nullable Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        // No rarity colour or custom-name italics here, unlike Minecraft's name line.
        lines.add(m_41786_());
        // Enchantments come before the item's own lines here; Minecraft adds the item's lines
        // first.
        enchantments().forEach((id, lvl) -> {
            Enchantment e = BuiltInRegistries.ENCHANTMENT.m_6612_(id).orElse(null);
            if (e != null) lines.add(e.getFullname(lvl).m_130940_(ChatFormatting.GRAY));
        });
        m_41720_().m_7373_(this, player == null ? null : player.m_9236_(), lines, flag);
        return lines;
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
