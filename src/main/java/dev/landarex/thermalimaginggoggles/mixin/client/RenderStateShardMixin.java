package dev.landarex.thermalimaginggoggles.mixin.client;

import dev.landarex.thermalimaginggoggles.client.render.ThermalMaskPass;

import net.minecraft.client.renderer.RenderStateShard;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applies the thermal capture render state after every render state shard has set up its own state.
 */
@Mixin(RenderStateShard.class)
public abstract class RenderStateShardMixin {
    /**
     * This runs at the end of every shard's setupRenderState, so the capture state is applied
     * after whatever state that shard set. Since it fires for every shard, it runs very often.
     */
    @Inject(method = "setupRenderState", at = @At("RETURN"))
    private void thermalImagingGoggles$afterSetupRenderState(CallbackInfo ci) {
        ThermalMaskPass.applyCaptureRenderState();
    }
}
