/*
 * Hands the first-person arm part, its pose and the player's texture to ThermalMaskPass while
 * thermal is active. The injection sits at the RETURN of renderHand, so the game has already drawn
 * the arm with the same pose stack that is passed on here.
 */
package dev.landarex.thermalimaginggoggles.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.landarex.thermalimaginggoggles.client.ThermalClientState;
import dev.landarex.thermalimaginggoggles.client.render.ThermalMaskPass;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lights the first-person arm after the game has rendered it, while thermal vision is active.
 */
@Mixin(PlayerRenderer.class)
public abstract class PlayerRendererMixin {
    @Inject(method = "renderHand", at = @At("RETURN"))
    private void thermalImagingGoggles$afterRenderHand(PoseStack poseStack, MultiBufferSource buffers,
            int packedLight, AbstractClientPlayer player, ModelPart arm, ModelPart sleeve, CallbackInfo ci) {
        if (ThermalClientState.isThermalActive()) {
            // The mask is started before the arm is captured; the example frame calls the two in
            // the same order.
            ThermalMaskPass.beginFirstPersonMask();
            ThermalMaskPass.captureFirstPersonVisiblePixels(arm, poseStack, player.m_108560_());
        }
    }
}
