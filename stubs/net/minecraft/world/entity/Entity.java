// Stand-in for Minecraft's Entity: id, UUID, position, rotation, name, tags, synched data, push, NBT save/load, removal.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps an entity's state in plain fields; the game's physics, fire, air, passengers and teams
 * have no counterpart here.
 */
public abstract class Entity {
    private static int nextId = 1;

    private final EntityType<?> type;
    private Level level;
    private int id = nextId++;
    private UUID uuid;
    private double x, y, z;
    private float yRot, xRot;
    /** Previous-tick position (for interpolation) and the position at the start of the tick. */
    public double f_19854_, f_19855_, f_19856_, f_19790_, f_19791_, f_19792_;
    public float f_19859_, f_19860_;
    public int f_19797_;
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;
    private EntityDimensions dimensions;
    /** Motion added by pushes, applied and damped by mobs each tick. */
    protected double motionX, motionY, motionZ;
    private boolean onGround;
    @Nullable
    private Component customName;
    private boolean customNameVisible;
    private boolean silent;
    private boolean invulnerable;
    private boolean shiftKeyDown;
    private final Set<String> tags = new HashSet<>();
    @Nullable
    private RemovalReason removalReason;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = UUID.randomUUID();
        // dimensions come before the synched data, as in the game (subclasses may check for it)
        this.dimensions = m_6972_(Pose.STANDING);
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
    }

    /** Defines the synched values; subclasses add theirs after calling super. */
    protected void m_8097_() {
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public Level m_9236_() {
        return level;
    }

    /** Plain: moves this entity object into another level (the host's server restart). */
    public void setLevel(Level level) {
        this.level = level;
    }

    public int m_19879_() {
        return id;
    }

    public void m_20234_(int id) {
        this.id = id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    public RandomSource m_217043_() {
        return f_19796_;
    }

    /** Called for each synched value that changed (on a client copy: each value copied from the server). */
    public void m_7350_(EntityDataAccessor<?> key) {
    }

    // ---- position and rotation ----

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public BlockPos m_20183_() {
        return new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
    }

    public double m_20188_() {
        // Eye height is always 0.85 of hitbox height here; the game lets a type differ, a villager
        // using 1.62 rather than 1.6575.
        return y + dimensions.f_20378_ * 0.85;
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Moves to a place and rotation, resetting the previous-tick values (no interpolation). */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        this.f_19854_ = this.f_19790_ = x;
        this.f_19855_ = this.f_19791_ = y;
        this.f_19856_ = this.f_19792_ = z;
        m_146922_(yRot);
        m_146926_(xRot);
        this.f_19859_ = yRot;
        this.f_19860_ = xRot;
    }

    public void m_6021_(double x, double y, double z) {
        m_7678_(x, y, z, yRot, xRot);
    }

    public float m_146908_() {
        return yRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    public void m_5618_(float yBodyRot) {
    }

    public void m_5616_(float yHeadRot) {
    }

    public boolean m_20096_() {
        return onGround;
    }

    public void m_6853_(boolean onGround) {
        this.onGround = onGround;
    }

    public double m_20280_(Entity other) {
        return m_20275_(other.x, other.y, other.z);
    }

    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- size ----

    public EntityDimensions m_6972_(Pose pose) {
        return type.m_20680_();
    }

    public void m_6210_() {
        this.dimensions = m_6972_(Pose.STANDING);
    }

    public float m_20205_() {
        return dimensions.f_20377_;
    }

    public float m_20206_() {
        return dimensions.f_20378_;
    }

    public AABB m_20191_() {
        double w = dimensions.f_20377_ / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + dimensions.f_20378_, z + w);
    }

    // ---- name, flags, tags ----

    public void m_6593_(@Nullable Component name) {
        this.customName = name;
    }

    public boolean m_8077_() {
        return customName != null;
    }

    /** The type's name, e.g. "Villager". */
    public Component m_7755_() {
        return customName != null ? customName : type.m_20676_();
    }

    public Component m_5446_() {
        return m_7755_();
    }

    public void m_20225_(boolean silent) {
        this.silent = silent;
    }

    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public Set<String> m_19880_() {
        return tags;
    }

    public boolean m_20049_(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public void m_20260_(boolean down) {
        this.shiftKeyDown = down;
    }

    /** A player's right-click on this entity. */
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean m_5833_() {
        return false;
    }

    public boolean m_20069_() {
        return false;
    }

    public boolean m_20310_(int level) {
        return false;
    }

    public void m_213846_(Component message) {
    }

    /**
     * Plays nothing here; the game plays the sound at the entity unless it is silent.
     */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
    }

    // ---- damage ----

    /** Only the sources tagged to bypass invulnerability hurt an invulnerable entity. */
    public boolean m_6673_(DamageSource source) {
        // The game also lets a creative player's damage through and checks fire against fire
        // immunity; neither happens here.
        return m_213877_() || invulnerable && !source.m_269533_(DamageTypeTags.f_268738_);
    }

    public boolean m_6469_(DamageSource source, float amount) {
        // Returns true for unblocked damage, where the game's base entity returns false.
        return !m_6673_(source);
    }

    public void m_6074_() {
        m_142687_(RemovalReason.KILLED);
    }

    public boolean m_6084_() {
        return !m_213877_();
    }

    // ---- push ----

    public boolean m_6094_() {
        return false;
    }

    public boolean m_6063_() {
        return true;
    }

    /** Pushes this entity and {@code other} apart when they overlap. */
    public void m_7334_(Entity other) {
        // The game skips this for entities without physics or sharing a vehicle, and does not push
        // an entity that has riders; none of that is checked here.
        double dx = other.x - x, dz = other.z - z;
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max < 0.01) {
            return;
        }
        double dist = Math.sqrt(max);
        dx /= dist;
        dz /= dist;
        double scale = Math.min(1.0, 1.0 / dist) * 0.05;
        dx *= scale;
        dz *= scale;
        if (m_6094_()) {
            m_5997_(-dx, 0.0, -dz);
        }
        if (other.m_6094_()) {
            other.m_5997_(dx, 0.0, dz);
        }
    }

    public void m_5997_(double x, double y, double z) {
        motionX += x;
        motionY += y;
        motionZ += z;
    }

    // ---- ticking ----

    public void m_8119_() {
        // Only saves the previous position and rotation and counts the tick; the game's base tick
        // also handles fire, water and portals.
        this.f_19854_ = this.f_19790_ = x;
        this.f_19855_ = this.f_19791_ = y;
        this.f_19856_ = this.f_19792_ = z;
        this.f_19859_ = yRot;
        this.f_19860_ = xRot;
        this.f_19797_++;
    }

    // ---- removal ----

    public void m_142687_(RemovalReason reason) {
        // Only the reason is recorded; the game also ends riding and reports the removal to the
        // level.
        if (removalReason == null) {
            this.removalReason = reason;
        }
    }

    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    public boolean m_213877_() {
        return removalReason != null;
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        /** True when the entity is gone for good (killed or discarded), false when it is only unloaded. */
        public boolean m_146965_() {
            return destroy;
        }

        public boolean m_146966_() {
            return save;
        }
    }

    // ---- NBT ----

    /** Saves with the type id under "id"; false for a removed entity that is not to be saved. */
    public boolean m_20223_(CompoundTag tag) {
        if (removalReason != null && !removalReason.m_146966_()) {
            return false;
        }
        tag.m_128359_("id", type.id());
        m_20240_(tag);
        return true;
    }

    public CompoundTag m_20240_(CompoundTag tag) {
        CompoundTag kept = keptData();
        if (kept != null) {
            tag.m_128391_(kept);
        }
        // Writes PosX, PosY, PosZ, YRot and XRot where the game writes Pos and Rotation lists, and
        // the custom name as plain text, not JSON.
        tag.m_128347_("PosX", x);
        tag.m_128347_("PosY", y);
        tag.m_128347_("PosZ", z);
        tag.m_128350_("YRot", yRot);
        tag.m_128350_("XRot", xRot);
        tag.m_128362_("UUID", uuid);
        if (customName != null) {
            tag.m_128359_("CustomName", customName.getString());
        }
        if (customNameVisible) {
            tag.m_128379_("CustomNameVisible", true);
        }
        if (silent) {
            tag.m_128379_("Silent", true);
        }
        tag.m_128379_("Invulnerable", invulnerable);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) {
                list.add(StringTag.m_129297_(t));
            }
            tag.m_128365_("Tags", list);
        }
        m_7380_(tag);
        return tag;
    }

    public void m_20258_(CompoundTag tag) {
        // Reads only the layout written above, so NBT saved by the game leaves position and
        // rotation as they were.
        if (tag.m_128441_("PosX")) {
            m_7678_(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ"),
                    tag.m_128457_("YRot"), tag.m_128457_("XRot"));
        }
        if (tag.m_128403_("UUID")) {
            this.uuid = tag.m_128342_("UUID");
        }
        this.customName = tag.m_128441_("CustomName") ? Component.m_237113_(tag.m_128461_("CustomName")) : null;
        this.customNameVisible = tag.m_128471_("CustomNameVisible");
        this.silent = tag.m_128471_("Silent");
        this.invulnerable = tag.m_128471_("Invulnerable");
        tags.clear();
        for (Tag t : tag.m_128437_("Tags", 8)) {
            tags.add(t.m_7916_());
        }
        m_7378_(tag);
    }

    /** NBT kept from the last load that this entity does not model (vanilla stand-in mobs), or null. */
    @Nullable
    CompoundTag keptData() {
        return null;
    }

    protected abstract void m_7380_(CompoundTag tag);

    protected abstract void m_7378_(CompoundTag tag);

    // ---- client copies ----

    /**
     * Plain: refreshes this client copy from its server entity (position, rotation, custom name,
     * tick count and the changed synched data, each reported through {@link #m_7350_}).
     */
    public void syncFrom(Entity server) {
        this.f_19854_ = this.f_19790_ = x;
        this.f_19855_ = this.f_19791_ = y;
        this.f_19856_ = this.f_19792_ = z;
        this.f_19859_ = yRot;
        this.f_19860_ = xRot;
        m_6034_(server.x, server.y, server.z);
        this.yRot = server.yRot;
        this.xRot = server.xRot;
        this.onGround = server.onGround;
        this.f_19797_ = server.f_19797_;
        this.customName = server.customName;
        this.customNameVisible = server.customNameVisible;
        this.invulnerable = server.invulnerable;
        f_19804_.copyFrom(server.f_19804_);
    }
}
