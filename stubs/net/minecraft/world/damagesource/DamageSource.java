// Stand-in for Minecraft's damage source: a message id plus the damage-type tags it carries (e.g. bypasses invulnerability).
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.TagKey;

public class DamageSource {
    private final String msgId;
    private final Set<TagKey<?>> tags;

    /** Plain: a source with its id and tags, e.g. {@code new DamageSource("generic")}. */
    public DamageSource(String msgId, TagKey<?>... tags) {
        this.msgId = msgId;
        this.tags = Set.of(tags);
    }

    @Override
    public String toString() {
        return msgId;
    }

    public boolean m_269533_(TagKey<?> tag) {
        return tags.contains(tag);
    }
}
