// Stand-in for Minecraft's walk animation state: a limb-swing speed eased towards a target and the distance swung.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speed;
    private float position;

    /** Eases the speed towards {@code targetSpeed} by {@code factor} and advances the swing. */
    public void m_267566_(float targetSpeed, float factor) {
        this.speed += (targetSpeed - speed) * factor;
        this.position += speed;
    }
}
