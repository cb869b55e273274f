/*
 * Hooks LevelRenderer.renderLevel and asks ThermalMaskPass to flush its Oculus-side entity
 * capture. This happens only when both the Oculus check and the thermal state check pass.
 */
package dev.landarex.thermalimaginggoggles.mixin.client.compat;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.landarex.thermalimaginggoggles.client.ThermalClientState;
import dev.landarex.thermalimaginggoggles.client.render.RenderPipelineCompat;
import dev.landarex.thermalimaginggoggles.client.render.ThermalMaskPass;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * With Oculus loaded, flushes the thermal mask capture buffers when level rendering reaches the translucent stage.
 */
@Mixin(value = LevelRenderer.class, priority = 500)
public abstract class OculusLevelRendererMixin {
    /**
     * Fires just after the "translucent" string constant is loaded inside renderLevel. Because of
     * require = 0, the game still starts if no such constant is found, and the flush then simply
     * never runs.
     */
    @Inject(method = "renderLevel", at = @At(value = "CONSTANT", args = "stringValue=translucent", shift = At.Shift.AFTER), require = 0)
    private void thermalImagingGoggles$afterOculusEntityFlush(PoseStack poseStack,
                                                              float partialTick,
                                                              long finishTimeNano,
                                                              boolean drawBlockOutline,
                                                              Camera camera,
                                                              GameRenderer gameRenderer,
                                                              LightTexture lightTexture,
                                                              Matrix4f projectionMatrix,
                                                              CallbackInfo ci) {
        // The parameter list mirrors renderLevel's signature so the injector can bind to it, but
        // none of the arguments are read. Both checks must pass, so without Oculus the hook exits
        // even while thermal vision is active.
        if (!RenderPipelineCompat.isOculusLoaded() || !ThermalClientState.isThermalActive()) {
            return;
        }
        ThermalMaskPass.flushAfterOculusEntityBuffers();
    }
}
