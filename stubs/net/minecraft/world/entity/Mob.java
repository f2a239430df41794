// Stand-in for Minecraft's Mob: goals, navigation and look control run each server tick, body turning, ambient sound timer, gravity and push motion, interaction and leashing, despawn.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    /** A mob despawns (when allowed) once no player is within this distance. */
    private static final double DESPAWN_DISTANCE = 128.0;

    /** Counts up each tick; an ambient sound plays (and it resets) at random as it grows. */
    public int f_21363_;
    protected final GoalSelector f_21345_ = new GoalSelector();
    private final PathNavigation navigation;
    private final LookControl lookControl;
    private float lastStableHeadYaw;
    private int headStableTicks;
    /** Vanilla stand-in mobs keep the NBT keys they do not model (variant data), so it round-trips. */
    private CompoundTag keptData = new CompoundTag();
    private static final ResourceLocation LEAD = new ResourceLocation("minecraft", "lead");
    @Nullable
    private Entity leashHolder;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = m_6037_(level);
        this.lookControl = new LookControl(this);
        if (!level.f_46443_) {
            m_8099_();
        }
    }

    public static AttributeSupplier.Builder m_21552_() {
        return m_21183_().m_22268_(Attributes.f_22277_, 16.0);
    }

    protected PathNavigation m_6037_(Level level) {
        return new GroundPathNavigation(this, level);
    }

    protected void m_8099_() {
    }

    public PathNavigation m_21573_() {
        return navigation;
    }

    public LookControl m_21563_() {
        return lookControl;
    }

    /**
     * The flag is ignored in this stub, unlike Minecraft, which stores it.
     */
    public void m_21553_(boolean canPickUpLoot) {
    }

    /** Spawn set-up (nothing to roll here); returns the group data unchanged. */
    @Nullable
    public Object m_6518_(ServerLevel level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable Object groupData,
            @Nullable CompoundTag tag) {
        // Unlike Minecraft, no random follow-range bonus and no left-handed roll happen here.
        return groupData;
    }

    // ---- interaction ----

    /** A player's right-click: a held lead leashes the mob when it allows it, else the mob's own interaction. */
    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (!m_6084_()) {
            return InteractionResult.PASS;
        }
        ItemStack held = player.m_21120_(hand);
        if (leashHolder == null && held.m_150930_(BuiltInRegistries.f_257033_.getValue(LEAD)) && m_6573_(player)) {
            this.leashHolder = player;
            held.shrink(1);
            return InteractionResult.SUCCESS;
        }
        return m_6071_(player, hand);
    }

    /** isLeashed */
    public boolean m_21523_() {
        return leashHolder != null;
    }

    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /**
     * Always true here; Minecraft refuses monsters and mobs that are already leashed.
     */
    public boolean m_6573_(Player player) {
        return true;
    }

    // ---- despawn ----

    public boolean m_6785_(double distanceToClosestPlayer) {
        return true;
    }

    public boolean m_8023_() {
        return false;
    }

    /** Discards the mob when no player is near and it may despawn. */
    public void m_6043_() {
        if (m_8023_()) {
            return;
        }
        Player nearest = m_9236_().m_45930_(this, -1.0);
        // With no player the distance counts as infinite, so the mob despawns in an empty world,
        // unlike Minecraft, which despawns nothing without a player; Minecraft's random despawn
        // between 32 and 128 blocks is absent too.
        double d = nearest == null ? Double.MAX_VALUE : nearest.m_20280_(this);
        if (d > DESPAWN_DISTANCE * DESPAWN_DISTANCE && m_6785_(d)) {
            m_146870_();
        }
    }

    // ---- sounds ----

    public int m_8100_() {
        return 80;
    }

    @Nullable
    protected SoundEvent m_7515_() {
        return null;
    }

    // ---- ticking ----

    @Override
    public void m_8119_() {
        if (!m_9236_().f_46443_) {
            m_6043_();
            if (m_213877_()) {
                return;
            }
        }
        super.m_8119_();
        if (m_6084_() && f_19796_.m_188503_(1000) < f_21363_++) {
            this.f_21363_ = -m_8100_();
            SoundEvent ambient = m_7515_();
            if (ambient != null) {
                m_5496_(ambient, m_6121_(), m_6100_());
            }
        }
        turnBody();
    }

    @Override
    protected void m_6140_() {
        // No target selector, move control or jump control runs here, unlike Minecraft's server AI
        // step.
        f_21345_.m_25373_();
        navigation.m_7638_();
        m_8024_();
        lookControl.m_8128_();
    }

    protected void m_8024_() {
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (m_9236_().f_46443_) {
            return;
        }
        // push motion, damped like ground friction
        double x = m_20185_() + motionX, z = m_20189_() + motionZ;
        motionX = Math.abs(motionX * 0.6) < 0.003 ? 0.0 : motionX * 0.6;
        motionZ = Math.abs(motionZ * 0.6) < 0.003 ? 0.0 : motionZ * 0.6;
        motionY = 0.0;
        // gravity: fall onto the ground below
        double y = m_20186_();
        boolean grounded = solid(x, y - 1.0E-3, z);
        if (!grounded) {
            // The mob falls a flat 0.4 blocks a tick, unlike Minecraft's gravity, which
            // accelerates and has drag.
            y -= 0.4;
            if (solid(x, y, z)) {
                y = Mth.m_14107_(y) + 1;
                grounded = true;
            }
        }
        m_6034_(x, y, z);
        m_6853_(grounded);
        m_6138_();
    }

    private boolean solid(double x, double y, double z) {
        return !m_9236_().m_8055_(new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z))).m_247087_();
    }

    /** The body follows the walking direction; standing, it keeps within 75° of the head and turns to it once the head is still. */
    private void turnBody() {
        double dx = m_20185_() - f_19854_, dz = m_20189_() - f_19856_;
        if (dx * dx + dz * dz > 2.5E-7) {
            f_20883_ = m_146908_();
            headStableTicks = 0;
        } else if (Math.abs(wrap(f_20885_ - lastStableHeadYaw)) > 15.0F) {
            lastStableHeadYaw = f_20885_;
            headStableTicks = 0;
            f_20883_ = Mth.m_14148_(f_20885_, f_20883_, 75.0F);
        } else if (++headStableTicks > 10) {
            float limit = Math.max(1.0F - (headStableTicks - 10) / 10.0F, 0.0F) * 75.0F;
            f_20883_ = Mth.m_14148_(f_20885_, f_20883_, limit);
        }
        f_20885_ = Mth.m_14148_(f_20883_, f_20885_, 75.0F);
    }

    private static float wrap(float angle) {
        float a = angle % 360.0F;
        return a >= 180.0F ? a - 360.0F : a < -180.0F ? a + 360.0F : a;
    }

    // ---- NBT ----

    @Override
    CompoundTag keptData() {
        return keptData;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        ListTag hands = new ListTag();
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = m_21120_(hand);
            hands.add(stack.m_41619_() ? new CompoundTag() : stack.m_41739_(new CompoundTag()));
        }
        tag.m_128365_("HandItems", hands);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ListTag hands = tag.m_128437_("HandItems", 10);
        for (int i = 0; i < hands.size() && i < InteractionHand.values().length; i++) {
            m_21008_(InteractionHand.values()[i], ItemStack.m_41712_(hands.m_128728_(i)));
        }
        if (m_6095_().id().startsWith("minecraft:")) {
            this.keptData = tag.m_6426_();
        }
    }
}
