// Stand-in for Minecraft's living entity: attributes, health, hurt/death/kill, hands, body and head yaw, AI step, pushing.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final AttributeSupplier attributes;
    private float health;
    private final ItemStack[] hands = {ItemStack.f_41583_, ItemStack.f_41583_};
    /** Body yaw and its previous-tick value, head yaw and its previous-tick value. */
    public float f_20883_, f_20884_, f_20885_, f_20886_;
    /** Ticks left of the hurt flash; ticks since death. */
    public int f_20916_, f_20919_;
    public final WalkAnimationState f_267362_ = new WalkAnimationState();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.m_22297_(type);
        if (supplier == null) {
            throw new IllegalStateException("No attributes registered for entity type " + type);
        }
        this.attributes = supplier;
        this.health = (float) m_21133_(Attributes.f_22276_);
    }

    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22279_);
    }

    public double m_21133_(Attribute attribute) {
        return attributes.m_22245_(attribute);
    }

    // ---- health, damage, death ----

    public float m_21223_() {
        return health;
    }

    public boolean m_21224_() {
        return health <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && health > 0.0F;
    }

    /** Takes damage unless invulnerable to the source; dies at zero health. Server only. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Health drops by the full amount, unlike Minecraft, which first applies armor, resistance
        // and absorption and ignores hits during invulnerability ticks; reaching zero plays the
        // death sound but runs no death handling, so nothing drops.
        if (m_6673_(source) || m_9236_().f_46443_ || m_21224_()) {
            return false;
        }
        this.health = Math.max(0.0F, health - amount);
        this.f_20916_ = 10;
        if (m_21224_()) {
            m_5496_(m_5592_(), m_6121_(), m_6100_());
        } else {
            m_5496_(m_7975_(source), m_6121_(), m_6100_());
        }
        return true;
    }

    /** Kills through a source that bypasses invulnerability. */
    @Override
    public void m_6074_() {
        m_6469_(new DamageSource("genericKill", DamageTypeTags.f_268738_), Float.MAX_VALUE);
    }

    /** Counts the death ticks and removes the entity after 20. */
    protected void m_6153_() {
        // This stub removes the entity on the client as well, unlike Minecraft, which removes it
        // only on the server.
        if (++f_20919_ >= 20 && !m_213877_()) {
            m_142687_(RemovalReason.KILLED);
        }
    }

    @Nullable
    protected SoundEvent m_7975_(DamageSource source) {
        // Null gives no hurt sound, unlike Minecraft's generic hurt sound; the death sound below
        // is null likewise.
        return null;
    }

    @Nullable
    protected SoundEvent m_5592_() {
        return null;
    }

    protected float m_6121_() {
        return 1.0F;
    }

    public float m_6100_() {
        // Fixed at 1.0, unlike Minecraft, which varies the pitch at random and raises it for
        // babies.
        return 1.0F;
    }

    // ---- hands ----

    public ItemStack m_21120_(InteractionHand hand) {
        return hands[hand.ordinal()];
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        hands[hand.ordinal()] = stack;
    }

    // ---- rotation ----

    @Override
    public void m_5618_(float yBodyRot) {
        this.f_20883_ = yBodyRot;
    }

    @Override
    public void m_5616_(float yHeadRot) {
        this.f_20885_ = yHeadRot;
    }

    // ---- ticking ----

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.f_20884_ = f_20883_;
        this.f_20886_ = f_20885_;
        if (f_20916_ > 0) {
            f_20916_--;
        }
        if (m_21224_()) {
            m_6153_();
        }
        m_8107_();
    }

    /** The AI step: the server AI (when alive), then movement and pushing. */
    public void m_8107_() {
        if (!m_9236_().f_46443_ && !m_21224_()) {
            m_6140_();
        }
    }

    protected void m_6140_() {
    }

    // ---- push ----

    @Override
    public boolean m_6094_() {
        return m_6084_() && !m_5833_();
    }

    /** Pushes an overlapping entity (and is pushed back). */
    protected void m_7324_(Entity entity) {
        entity.m_7334_(this);
    }

    /** Pushes every pushable entity whose box overlaps this one's. */
    protected void m_6138_() {
        for (Entity other : m_9236_().allEntities()) {
            if (other != this && other.m_6094_() && other.m_20191_().m_82381_(m_20191_())) {
                m_7324_(other);
            }
        }
    }

    // ---- NBT ----

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Only health is saved, unlike Minecraft, which also stores hurt time, death time,
        // attributes and effects.
        tag.m_128350_("Health", health);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) {
            this.health = tag.m_128457_("Health");
        }
    }

    @Override
    public void syncFrom(Entity server) {
        this.f_20884_ = f_20883_;
        this.f_20886_ = f_20885_;
        super.syncFrom(server);
        if (server instanceof LivingEntity living) {
            this.f_20883_ = living.f_20883_;
            this.f_20885_ = living.f_20885_;
            this.f_20916_ = living.f_20916_;
            this.f_20919_ = living.f_20919_;
            this.health = living.health;
        }
    }
}
