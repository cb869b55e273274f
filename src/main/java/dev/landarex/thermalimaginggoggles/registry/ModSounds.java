/*
 * Registers the visor on and off sound events twice: once under the fixed legacy namespace and
 * once as aliases whose ids come from ThermalImagingGoggles.id. Each set goes through its own
 * deferred register, and register attaches both to the event bus.
 */
package dev.landarex.thermalimaginggoggles.registry;

import dev.landarex.thermalimaginggoggles.ThermalImagingGoggles;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {
    public static final String LEGACY_SOUND_NAMESPACE = "thermal_imaging_sounds";

    private static final DeferredRegister<SoundEvent> LEGACY_SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, LEGACY_SOUND_NAMESPACE);
    private static final DeferredRegister<SoundEvent> MOD_SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "thermal_imaging_goggles");

    /**
     * The deferred registers must stay declared above these fields. Static initializers run in
     * text order, so otherwise these calls would use registers that are still null.
     */
    public static final RegistryObject<SoundEvent> VISOR_ON = legacy("visor_on");
    public static final RegistryObject<SoundEvent> VISOR_OFF = legacy("visor_off");
    public static final RegistryObject<SoundEvent> VISOR_ON_ALIAS = alias("visor_on");
    public static final RegistryObject<SoundEvent> VISOR_OFF_ALIAS = alias("visor_off");

    private ModSounds() {
    }

    private static RegistryObject<SoundEvent> legacy(String name) {
        ResourceLocation id = new ResourceLocation(LEGACY_SOUND_NAMESPACE, name);
        // The id is built eagerly here, and the supplier only captures it for when Forge invokes
        // it.
        return LEGACY_SOUNDS.register(name, () -> SoundEvent.m_262824_(id));
    }

    private static RegistryObject<SoundEvent> alias(String name) {
        return MOD_SOUNDS.register(name, () -> SoundEvent.m_262824_(ThermalImagingGoggles.id(name)));
    }

    public static void register(IEventBus bus) {
        LEGACY_SOUNDS.register(bus);
        MOD_SOUNDS.register(bus);
    }
}
