/*
 * Brackets parts of LivingEntityRenderer.render with ThermalMaskPass capture calls, so the
 * geometry drawn in between is marked as thermal. Two injections sit just before and just after
 * the body model's renderToBuffer call. A redirect replaces every RenderLayer.render call in the
 * method and wraps only the layers that ThermalLayerPolicy accepts. Each begin is matched by an
 * end, which keeps capture from spreading into draws that should stay unmarked.
 */
package dev.landarex.thermalimaginggoggles.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.landarex.thermalimaginggoggles.client.render.ThermalLayerPolicy;
import dev.landarex.thermalimaginggoggles.client.render.ThermalMaskPass;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Marks a living entity's body, and the layers the thermal view keeps, as thermal geometry while its renderer is captured.
 */
@Mixin(LivingEntityRenderer.class)
public abstract class LivingEntityRendererMixin {
    @Inject(method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/model/EntityModel;renderToBuffer(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;IIFFFF)V"))
    private void thermalImagingGoggles$beginBody(CallbackInfo ci) {
        // Runs before the body draw; the matching end is the AFTER-shifted injection below, at the
        // same call.
        ThermalMaskPass.beginLivingBodyCapture();
    }

    @Inject(method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/model/EntityModel;renderToBuffer(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;IIFFFF)V", shift = At.Shift.AFTER))
    private void thermalImagingGoggles$endBody(CallbackInfo ci) {
        ThermalMaskPass.endLivingBodyCapture();
    }

    @Redirect(method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/entity/layers/RenderLayer;render(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;ILnet/minecraft/world/entity/Entity;FFFFFF)V"))
    private void thermalImagingGoggles$renderLayer(RenderLayer<Entity, ?> layer, PoseStack poseStack,
            MultiBufferSource buffers, int packedLight, Entity entity, float limbSwing, float limbSwingAmount,
            float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // If the policy accepts the layer, the order is begin, layer draw, end; if it rejects the
        // layer, the layer is drawn as the game would draw it, with no capture around it.
        boolean thermal = ThermalLayerPolicy.shouldCapture(layer);
        if (thermal) {
            ThermalMaskPass.beginLivingBodyCapture();
        }
        // The finally ends the capture even when a layer throws, so a failing layer cannot leave
        // capture on for the rest of the frame.
        try {
            layer.m_6494_(poseStack, buffers, packedLight, entity, limbSwing, limbSwingAmount, partialTick,
                    ageInTicks, netHeadYaw, headPitch);
        } finally {
            if (thermal) {
                ThermalMaskPass.endLivingBodyCapture();
            }
        }
    }
}
