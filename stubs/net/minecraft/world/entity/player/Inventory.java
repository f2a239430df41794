// Stand-in for Minecraft's player inventory: 36 main slots (0-8 hotbar), 4 armour slots and the offhand, with counting, adding and taking.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.function.Predicate;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int MAIN_SIZE = 36;
    /** Slot index of the offhand; 36-39 are the armour slots (feet to head). */
    public static final int OFFHAND_SLOT = 40;

    public final Player player;
    private final ItemStack[] slots = new ItemStack[41];
    /** The selected hotbar slot (0-8). */
    public int selected;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(slots, ItemStack.f_41583_);
    }

    /** getContainerSize */
    public int m_6643_() {
        return slots.length;
    }

    /** getItem */
    public ItemStack m_8020_(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        slots[slot] = stack;
    }

    /** The stack held in a hand: the selected hotbar slot or the offhand. */
    public ItemStack inHand(InteractionHand hand) {
        return slots[hand == InteractionHand.MAIN_HAND ? selected : OFFHAND_SLOT];
    }

    public void setInHand(InteractionHand hand, ItemStack stack) {
        slots[hand == InteractionHand.MAIN_HAND ? selected : OFFHAND_SLOT] = stack;
    }

    /**
     * Puts {@code stack} into the main slots, first onto matching stacks, then into empty slots.
     * The stack shrinks by what was taken; returns true when all of it fit.
     */
    public boolean add(ItemStack stack) {
        // Only main slots 0-35 are filled, matching stacks before empty ones, unlike Minecraft,
        // which first tops up the selected slot and the offhand.
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int i = 0; i < MAIN_SIZE && !stack.m_41619_(); i++) {
                ItemStack s = slots[i];
                if (pass == 0 && !s.m_41619_() && ItemStack.m_150942_(s, stack)) {
                    int move = Math.min(stack.m_41613_(), s.m_41741_() - s.m_41613_());
                    if (move > 0) {
                        s.grow(move);
                        stack.shrink(move);
                    }
                } else if (pass == 1 && s.m_41619_()) {
                    int move = Math.min(stack.m_41613_(), stack.m_41741_());
                    ItemStack put = stack.m_41777_();
                    put.m_41764_(move);
                    slots[i] = put;
                    stack.shrink(move);
                }
            }
        }
        return stack.m_41619_();
    }

    /** How many items all stacks matching {@code filter} hold. */
    public int count(Predicate<ItemStack> filter) {
        int total = 0;
        for (ItemStack s : slots) {
            if (!s.m_41619_() && filter.test(s)) total += s.m_41613_();
        }
        return total;
    }

    /** Takes up to {@code amount} items from stacks matching {@code filter}; returns how many were taken. */
    public int remove(Predicate<ItemStack> filter, int amount) {
        int taken = 0;
        for (int i = 0; i < slots.length && taken < amount; i++) {
            ItemStack s = slots[i];
            if (s.m_41619_() || !filter.test(s)) continue;
            int n = Math.min(amount - taken, s.m_41613_());
            s.shrink(n);
            taken += n;
            if (s.m_41619_()) slots[i] = ItemStack.f_41583_;
        }
        return taken;
    }
}
