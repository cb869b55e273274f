/*
 * Registers the goggles helmet item through a Forge deferred register. register must be called
 * with the event bus, and ThermalGogglesItem::new runs only when Forge performs registration, not
 * when this class loads.
 */
package dev.landarex.thermalimaginggoggles.registry;

import dev.landarex.thermalimaginggoggles.item.ThermalGogglesItem;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "thermal_imaging_goggles");

    public static final RegistryObject<Item> THERMAL_GOGGLES = ITEMS.register("thermal_imaging_goggles_helmet", ThermalGogglesItem::new);

    private ModItems() {
    }

    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }
}
