// Stand-in for Minecraft's Player: game profile, inventory whose selected slot is the main hand, open menu, sneaking, messages (stored by ServerPlayer).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory;
    /** The open menu, or null while none is open. */
    @Nullable
    public AbstractContainerMenu f_36096_;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.profile = profile;
        if (profile.getId() != null) {
            m_20084_(profile.getId());
        }
        this.inventory = new Inventory(this);
    }

    public GameProfile m_36316_() {
        return profile;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(profile.getName());
    }

    public Inventory m_150109_() {
        return inventory;
    }

    @Override
    public ItemStack m_21120_(InteractionHand hand) {
        return inventory.inHand(hand);
    }

    @Override
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        inventory.setInHand(hand, stack);
    }

    /** Sneaking (set with {@code m_20260_}) makes a use the secondary one. */
    public boolean m_36341_() {
        return m_6144_();
    }

    public boolean m_7500_() {
        return false;
    }

    public boolean m_36170_(PlayerModelPart part) {
        return true;
    }

    /** A chat ({@code actionBar} false) or action-bar message; kept by ServerPlayer. */
    public void m_5661_(Component message, boolean actionBar) {
    }

    /** Closes the open menu, telling it the player left. */
    public void m_6915_() {
        AbstractContainerMenu menu = f_36096_;
        // Null marks no open menu here; in Minecraft this field instead falls back to the player's
        // own inventory menu.
        this.f_36096_ = null;
        if (menu != null) {
            menu.removed(this);
        }
    }

    /** A dead player stays until respawned; only the death ticks count. */
    @Override
    protected void m_6153_() {
        f_20919_++;
    }
}
