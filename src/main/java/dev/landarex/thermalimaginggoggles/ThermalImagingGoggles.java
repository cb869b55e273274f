package dev.landarex.thermalimaginggoggles;

import dev.landarex.thermalimaginggoggles.registry.ModItems;
import dev.landarex.thermalimaginggoggles.registry.ModSounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The mod's entry point: registers its items and sounds on the mod event bus. */
@Mod(ThermalImagingGoggles.MOD_ID)
public final class ThermalImagingGoggles {
    public static final String MOD_ID = "thermal_imaging_goggles";
    public static final Logger LOGGER = LoggerFactory.getLogger(ThermalImagingGoggles.class);

    public ThermalImagingGoggles() {
        // Items and sounds go on the mod bus. Their deferred registers must be attached here,
        // before the registry events fire.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModItems.register(modBus);
        ModSounds.register(modBus);
    }

    /** A resource location in the mod's namespace. */
    public static ResourceLocation id(String path) {
        return new ResourceLocation(MOD_ID, path);
    }
}
