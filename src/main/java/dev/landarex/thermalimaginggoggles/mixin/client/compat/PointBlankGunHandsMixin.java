/*
 * Captures PointBlank's first-person hands geometry for the thermal mask within one call of the
 * layer's render method. The two per-instance fields are cleared at the start. A buffer request
 * then records a fresh capture buffer and its render type, and the geckolib reRender call is fed
 * that buffer plus a consumer drawn from it. At the end, the fields are cleared and the buffer
 * goes to ThermalMaskPass. Since the target is pseudo and every injector has require = 0, nothing
 * fails when PointBlank or a matching call site is absent.
 */
package dev.landarex.thermalimaginggoggles.mixin.client.compat;

import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.landarex.thermalimaginggoggles.client.ThermalClientState;
import dev.landarex.thermalimaginggoggles.client.render.ThermalMaskPass;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While thermal vision is active, routes PointBlank's first-person hands re-render into a private capture buffer
 * and hands that buffer to the thermal mask pass once the layer has finished rendering.
 */
@Pseudo
@Mixin(targets = "com.vicmatskiv.pointblank.client.render.layer.GunHandsItemLayer", remap = false)
public abstract class PointBlankGunHandsMixin {
    /**
     * Non-null only between a capturing buffer request and the end of the same render call; while
     * it is null, reRender receives its original arguments.
     */
    @Unique
    private MultiBufferSource.BufferSource thermalImagingGoggles$handsBuffer;

    @Unique
    private RenderType thermalImagingGoggles$handsRenderType;

    @Inject(method = "render", at = @At("HEAD"), remap = false, require = 0)
    private void thermalImagingGoggles$resetPendingHands(CallbackInfo ci) {
        // Drops state left by an earlier render call that never reached the return hook, so a
        // stale buffer is not reused.
        thermalImagingGoggles$handsBuffer = null;
        thermalImagingGoggles$handsRenderType = null;
    }

    @Redirect(method = "render", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/MultiBufferSource;m_6299_(Lnet/minecraft/client/renderer/RenderType;)Lcom/mojang/blaze3d/vertex/VertexConsumer;",
            remap = false), remap = false, require = 0)
    private VertexConsumer thermalImagingGoggles$observePointBlankHandRenderType(MultiBufferSource source,
            RenderType renderType) {
        // Both conditions must hold, or the fields stay null and the later argument hooks pass the
        // original values through. A repeated request within one render replaces both fields, so
        // the last one is used.
        if (ThermalClientState.isThermalActive() && ThermalMaskPass.canCaptureCurrentFramebuffer()) {
            thermalImagingGoggles$handsBuffer = ThermalMaskPass.newExternalCaptureBuffer();
            thermalImagingGoggles$handsRenderType = renderType;
        }
        // The original source is still asked for its consumer, so the layer's own code sees an
        // unchanged return value.
        return source.m_6299_(renderType);
    }

    @ModifyArg(method = "render", at = @At(value = "INVOKE",
            target = "Lsoftware/bernie/geckolib/renderer/GeoRenderer;reRender(Lsoftware/bernie/geckolib/cache/object/BakedGeoModel;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;Lsoftware/bernie/geckolib/core/animatable/GeoAnimatable;Lnet/minecraft/client/renderer/RenderType;Lcom/mojang/blaze3d/vertex/VertexConsumer;FIIFFFF)V",
            remap = false), index = 2, remap = false, require = 0)
    private MultiBufferSource thermalImagingGoggles$routePointBlankHandSource(MultiBufferSource original) {
        MultiBufferSource.BufferSource privateBuffer = thermalImagingGoggles$handsBuffer;
        // Swaps the MultiBufferSource argument at position 2 of reRender.
        return privateBuffer != null ? privateBuffer : original;
    }

    @ModifyArg(method = "render", at = @At(value = "INVOKE",
            target = "Lsoftware/bernie/geckolib/renderer/GeoRenderer;reRender(Lsoftware/bernie/geckolib/cache/object/BakedGeoModel;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;Lsoftware/bernie/geckolib/core/animatable/GeoAnimatable;Lnet/minecraft/client/renderer/RenderType;Lcom/mojang/blaze3d/vertex/VertexConsumer;FIIFFFF)V",
            remap = false), index = 5, remap = false, require = 0)
    private VertexConsumer thermalImagingGoggles$routePointBlankHandConsumer(VertexConsumer original) {
        MultiBufferSource.BufferSource privateBuffer = thermalImagingGoggles$handsBuffer;
        RenderType renderType = thermalImagingGoggles$handsRenderType;
        // Requires both fields. The consumer at position 5 then comes from the private buffer,
        // matching the source swapped in above.
        return privateBuffer != null && renderType != null
                ? privateBuffer.m_6299_(renderType)
                : original;
    }

    @Inject(method = "render", at = @At("RETURN"), remap = false, require = 0)
    private void thermalImagingGoggles$flushPointBlankHands(CallbackInfo ci) {
        MultiBufferSource.BufferSource privateBuffer = thermalImagingGoggles$handsBuffer;
        // The fields are cleared before the hand-off, so the next render starts clean even if the
        // capture call throws.
        thermalImagingGoggles$handsBuffer = null;
        thermalImagingGoggles$handsRenderType = null;
        if (privateBuffer != null) {
            ThermalMaskPass.captureBufferedFirstPersonGeometry(privateBuffer);
        }
    }
}
