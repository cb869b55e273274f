// Stand-in for Minecraft's MobEffectInstance: an effect with its duration, amplifier and display flags.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible,
            boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffect m_19544_() {
        return effect;
    }

    public int m_19557_() {
        return duration;
    }

    public boolean m_19571_() {
        return ambient;
    }

    public boolean m_19572_() {
        return visible;
    }

    public boolean m_19575_() {
        return showIcon;
    }

    /** Merges another instance of the same effect into this one, as the game does; true when it changed. */
    public boolean m_19558_(MobEffectInstance other) {
        // Weaker instances are dropped here; Minecraft keeps a longer weaker one hidden, resuming
        // it afterwards.
        if (other.amplifier < amplifier || other.amplifier == amplifier && other.duration <= duration) {
            return false;
        }
        amplifier = other.amplifier;
        duration = other.duration;
        ambient = other.ambient;
        visible = other.visible;
        showIcon = other.showIcon;
        return true;
    }

    /** One tick of the effect; false once it has run out. */
    public boolean m_19552_(LivingEntity entity, Runnable onExpiration) {
        return --duration > 0;
    }
}
