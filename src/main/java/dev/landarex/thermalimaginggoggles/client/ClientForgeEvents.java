package dev.landarex.thermalimaginggoggles.client;

import dev.landarex.thermalimaginggoggles.client.render.RenderPipelineCompat;
import dev.landarex.thermalimaginggoggles.client.render.ThermalMaskPass;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Forge game-bus client hooks: ticking, hiding name tags in the mask pass, the stencil render stage. */
@Mod.EventBusSubscriber(modid = "thermal_imaging_goggles",
        bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientForgeEvents {
    private ClientForgeEvents() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase, so state updates once per client tick, not twice.
        if (event.phase == TickEvent.Phase.END) {
            ThermalClientState.clientTick();
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Leaving a world drops mode, effect tracking and the mask session before any next
        // connection.
        ThermalClientState.reset();
    }

    /** Drop name tags while drawing the thermal mask. */
    @SubscribeEvent
    public static void onRenderNameTag(RenderNameTagEvent event) {
        if (ThermalMaskPass.isCapturing()) {
            event.setResult(Event.Result.DENY);
        }
    }

    @SubscribeEvent
    public static void onRenderStage(RenderLevelStageEvent event) {
        // Thermal off or goggles not worn: no mask work at all, not even clearing.
        if (!ThermalClientState.isThermalActive()) {
            return;
        }
        // Leave the shader pack's shadow pass alone
        if (RenderPipelineCompat.isOculusLoaded() && RenderPipelineCompat.isShaderPackInUse()
                && RenderPipelineCompat.isRenderingShadowPass()) {
            return;
        }
        // AFTER_SKY precedes AFTER_BLOCK_ENTITIES within a frame, so the old bit is cleared before
        // this frame's captures. With Oculus loaded, only the clear runs here.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            // Erase last frame's thermal mask bit
            ThermalMaskPass.clearThermalBit();
        } else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES
                && !RenderPipelineCompat.isOculusLoaded()) {
            // Draw queued captures into the mask, then light everything carrying the bit
            ThermalMaskPass.flushQueuedCaptures();
            ThermalMaskPass.paintMaskWhite();
        }
    }
}
