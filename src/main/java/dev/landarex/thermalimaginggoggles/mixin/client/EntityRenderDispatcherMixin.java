/*
 * Hooks the entity dispatcher so that, while thermal vision is active, every living entity is
 * handed to ThermalMaskPass just before its renderer draws it. The injection sits at the call to
 * EntityRenderer.render. At that point the pose stack already carries the entity's translation, so
 * the queued capture gets the same pose, yaw, partial tick and light as the real draw.
 */
package dev.landarex.thermalimaginggoggles.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.landarex.thermalimaginggoggles.client.ThermalClientState;
import dev.landarex.thermalimaginggoggles.client.render.ThermalMaskPass;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Queues each living entity for the thermal mask pass with its renderer and translated pose, while thermal vision is active.
 */
@Mixin(EntityRenderDispatcher.class)
public abstract class EntityRenderDispatcherMixin {
    @Inject(method = "render", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/entity/EntityRenderer;render(Lnet/minecraft/world/entity/Entity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V"))
    private <E extends Entity> void thermalImagingGoggles$queueThermalCapture(E entity, double x, double y, double z,
            float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight,
            CallbackInfo ci) {
        if (entity instanceof LivingEntity living && ThermalClientState.isThermalActive()) {
            // The cast through Object is needed because the mixin class is not a subtype of
            // EntityRenderDispatcher at compile time; it reaches the dispatcher's own m_114382_ to
            // get the renderer that is about to draw.
            ThermalMaskPass.queueVisiblePixels(living, ((EntityRenderDispatcher) (Object) this).m_114382_(entity),
                    entityYaw, partialTick, poseStack, packedLight);
        }
    }
}
