package dev.landarex.thermalimaginggoggles.client;

import dev.landarex.thermalimaginggoggles.ThermalImagingGoggles;
import dev.landarex.thermalimaginggoggles.client.render.ThermalMaskPass;
import dev.landarex.thermalimaginggoggles.registry.ModItems;
import dev.landarex.thermalimaginggoggles.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * Client-side thermal mode state: the keybind toggle, the equip gate and gear swaps, the
 * enable/disable transitions with their sounds, night-vision upkeep, and activation of the
 * thermal post-processing shader.
 */
public final class ThermalClientState {
    /** Duration of the night vision effect we apply while active. */
    private static final int NIGHT_VISION_DURATION = 260;
    /** Remaining duration at which our effect is renewed. */
    private static final int NIGHT_VISION_REFRESH_AT = NIGHT_VISION_DURATION - 40;

    /**
     * Requested mode; thermal shows only while this is set and the goggles are worn.
     */
    private static boolean enabled;
    /** The exact instance we applied; used to never touch a player's own night vision or
     *  Beacon NV. */
    private static MobEffectInstance appliedNightVisionInstance;
    /** The chain we loaded; if the player's live chain differs (e.g. swapped externally) we
     *  leave it alone. */
    private static PostChain thermalPostEffect;

    private ThermalClientState() {}

    public static boolean isEnabled() {
        return enabled;
    }

    /** Thermal vision is only active while the mode is enabled AND goggles are worn. */
    public static boolean isThermalActive() {
        return enabled && isGogglesEquipped();
    }

    public static boolean isGogglesEquipped() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91074_ != null
                && mc.f_91074_.m_6844_(EquipmentSlot.HEAD).m_150930_(ModItems.THERMAL_GOGGLES.get());
    }

    public static void clientTick() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            // Silent turn-off: no sound without a player or level.
            if (enabled) {
                setEnabled(false, false);
            }
            // No player or level: forget any tracked effect instance
            appliedNightVisionInstance = null;
            return;
        }

        // Each queued press toggles once, so two presses in one tick end where they started,
        // unless turning on is refused for lack of goggles.
        while (KeyMappings.TOGGLE_THERMAL.m_90859_()) {
            if (enabled) {
                // Toggling off needs nothing equipped
                setEnabled(false, true);
            } else if (isGogglesEquipped()) {
                // Toggling on requires the gear: no click, no mode without the goggles
                setEnabled(true, true);
            }
        }

        // Unequipping always ends the mode, regardless of how it was unequipped
        if (enabled && !isGogglesEquipped()) {
            setEnabled(false, true);
        }

        // Runs after the key and unequip checks so both see this tick's final mode.
        maintainThermalPostEffect();
        updateNightVision();
    }

    /** Reset all state when leaving a world/server. */
    public static void reset() {
        // Silent turn-off first; it drops our chain and our night vision if present, then the
        // remaining fields are cleared.
        setEnabled(false, false);
        appliedNightVisionInstance = null;
        thermalPostEffect = null;
        ThermalMaskPass.resetSession();
    }

    private static void setEnabled(boolean newValue, boolean playSound) {
        // Same value: no reload and no sound, so turning off repeatedly is harmless.
        if (enabled == newValue) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Set before the load so a failed load can undo it below; on failure no sound plays and no
        // chain is kept.
        enabled = newValue;

        if (newValue) {
            // Make sure a stencil buffer exists before any thermal shader uses the stencil bit
            ThermalMaskPass.ensureStencilAvailable();
            // A failed shader load must not flip the mode on
            if (!loadThermalPostEffect()) {
                enabled = false;
                return;
            }
        } else {
            // Clear the chain only while it is still the one we loaded, so a chain set by
            // something else stays in place.
            if (thermalPostEffect != null && mc.f_91063_.m_109149_() == thermalPostEffect) {
                mc.f_91063_.m_109086_();
            }
            thermalPostEffect = null;
            removeOurNightVision();
        }

        if (playSound) {
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(
                    newValue ? ModSounds.VISOR_ON.get() : ModSounds.VISOR_OFF.get(), 1.0f));
        }
    }

    /** Reload the thermal post chain while thermal is active and no post chain is set. */
    private static void maintainThermalPostEffect() {
        if (!isThermalActive()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        PostChain current = mc.f_91063_.m_109149_();
        if (current == thermalPostEffect && current != null) {
            return;
        }
        // Only a null chain is replaced; a chain chosen by someone else is left alone
        if (current == null) {
            loadThermalPostEffect();
        }
    }

    private static boolean loadThermalPostEffect() {
        Minecraft mc = Minecraft.m_91087_();
        try {
            // Any RuntimeException from the load is logged and reported as false instead of
            // escaping the tick.
            mc.f_91063_.m_109128_(ThermalImagingGoggles.id("shaders/post/thermal.json"));
            thermalPostEffect = mc.f_91063_.m_109149_();
            if (thermalPostEffect != null) {
                return true;
            }
            ThermalImagingGoggles.LOGGER.error("Thermal post-processing shader did not load");
            return false;
        } catch (RuntimeException ex) {
            ThermalImagingGoggles.LOGGER.error("Could not load the thermal post-processing shader", ex);
            thermalPostEffect = null;
            return false;
        }
    }

    private static void updateNightVision() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }
        if (!isThermalActive()) {
            // Thermal is off: remove the effect we applied, if it is still ours
            removeOurNightVision();
            return;
        }
        MobEffectInstance current = mc.f_91074_.m_21124_(MobEffects.f_19611_);
        if (current == null) {
            applyNightVision();
        } else if (appliedNightVisionInstance == null) {
            // Night vision from another source (a Beacon's or a player's own);
            // honor it rather than stacking our own
        } else if (current != appliedNightVisionInstance) {
            // The effect was replaced by another source; stop tracking our old instance
            // and do NOT apply ours over the other source
            appliedNightVisionInstance = null;
        } else if (current.m_19557_() <= NIGHT_VISION_REFRESH_AT) {
            // Renew once 220 ticks remain (260 - 40), so the effect is refreshed well before it
            // runs out.
            applyNightVision();
        }
    }

    private static void applyNightVision() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }
        mc.f_91074_.m_7292_(new MobEffectInstance(MobEffects.f_19611_, NIGHT_VISION_DURATION, 0,
                true /* ambient */,
                false /* no particles */,
                false /* no hud icon */));
        // Identity checks elsewhere compare against the value read back from the player, so track
        // that value rather than the instance constructed above.
        appliedNightVisionInstance = mc.f_91074_.m_21124_(MobEffects.f_19611_);
    }

    private static void removeOurNightVision() {
        Minecraft mc = Minecraft.m_91087_();
        if (appliedNightVisionInstance == null) {
            return;
        }
        if (mc.f_91074_ == null) {
            appliedNightVisionInstance = null;
            return;
        }
        MobEffectInstance current = mc.f_91074_.m_21124_(MobEffects.f_19611_);
        // Remove only when the player's effect is still the very object we tracked; a replaced
        // effect is left untouched, and tracking is dropped either way.
        if (current == appliedNightVisionInstance) {
            mc.f_91074_.m_21195_(MobEffects.f_19611_);
        }
        appliedNightVisionInstance = null;
    }
}
