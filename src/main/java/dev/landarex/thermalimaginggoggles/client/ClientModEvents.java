/*
 * Registers the thermal toggle key and the goggles' model layer on the mod event bus during client
 * start-up. Each handler runs when Forge fires its registration event, and the layer has to be
 * registered before anything bakes ThermalGogglesModel.LAYER_LOCATION.
 */
package dev.landarex.thermalimaginggoggles.client;

import dev.landarex.thermalimaginggoggles.client.model.ThermalGogglesModel;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Forge mod-bus client registrations: the toggle key and the goggles' model layer. */
@Mod.EventBusSubscriber(modid = "thermal_imaging_goggles",
        bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientModEvents {
    private ClientModEvents() {}

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(KeyMappings.TOGGLE_THERMAL);
    }

    @SubscribeEvent
    public static void onRegisterLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Only the supplier is stored here; Forge calls createBodyLayer itself when it builds the
        // layer definitions.
        event.registerLayerDefinition(ThermalGogglesModel.LAYER_LOCATION, ThermalGogglesModel::createBodyLayer);
    }
}
