// Stand-in for Minecraft's MobEffects: night vision.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect f_19611_ = new MobEffect();

    private MobEffects() {
    }
}
