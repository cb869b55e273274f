/*
 * Calls ThermalMaskPass.compositeShaderPackMaskAfterPost inside GameRenderer.render right after
 * the post chain's process call returns, so it runs after the post-processed image has been drawn.
 */
package dev.landarex.thermalimaginggoggles.mixin.client;

import dev.landarex.thermalimaginggoggles.client.render.ThermalMaskPass;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Composites the shader-pack thermal mask right after the game processes its post chain.
 */
@Mixin(GameRenderer.class)
public abstract class GameRendererMixin {
    @Inject(method = "render", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/PostChain;process(F)V", shift = At.Shift.AFTER))
    private void thermalImagingGoggles$afterPostChain(CallbackInfo ci) {
        // No thermal check is made here, so the call happens every time render passes this point.
        ThermalMaskPass.compositeShaderPackMaskAfterPost();
    }
}
