/*
 * Marks where living entities are visible in stencil bit 0x80 and turns those pixels into a white
 * silhouette. Entities are queued with copied matrices, then replayed through their renderers into
 * private buffers with color and depth writes off and a LEQUAL depth test, so only unhidden
 * fragments set the bit. Without a shader pack, a full-screen quad paints the main target's marked
 * pixels white. With one, scene depth is blitted into a private framebuffer, the silhouette is
 * rasterized into a texture, and compositeShaderPackMaskAfterPost blends that texture later.
 * Static flags such as capturing and maskDirty link these steps, and RenderStateSnapshot restores
 * GL state after most of them.
 */
package dev.landarex.thermalimaginggoggles.client.render;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import dev.landarex.thermalimaginggoggles.ThermalImagingGoggles;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryStack;

/**
 * Renders living entity models into a stencil bit so thermal vision can
 * highlight their visible pixels.
 */
public final class ThermalMaskPass {
    /** The stencil bit reserved for thermal silhouettes. */
    public static final int THERMAL_STENCIL_BIT = 0x80;

    /**
     * True for the whole of a replay or first-person capture. It guards against nesting:
     * queueVisiblePixels, canCaptureCurrentFramebuffer and the capture methods all bail out while
     * it is set, and applyCaptureRenderState does nothing unless it is set.
     */
    private static boolean capturing;
    /**
     * When true, every draw flushed during the capture writes the thermal bit. It is chosen for
     * renderers that are not LivingEntityRenderer and for first-person captures, where no body
     * begin/end calls mark which geometry belongs to the body.
     */
    private static boolean captureWholeRenderer;
    /**
     * Nesting count of beginLivingBodyCapture calls not yet matched by endLivingBodyCapture. A
     * value above zero makes flushed geometry write the thermal bit, so going from 0 to 1 starts
     * writing and from 1 to 0 stops it.
     */
    private static int livingBodyCaptureDepth;
    /**
     * Set by flushMaskBuffers, or directly by captureBufferedFirstPersonGeometry, once geometry
     * that writes the thermal bit has been drawn. paintMaskWhite and the shader-pack rasterize
     * step are skipped while it is false, so an empty capture paints nothing.
     */
    private static boolean maskDirty;
    /**
     * Makes ensureStencilAvailable call enableStencil at most once per session, even when that
     * attempt fails.
     */
    private static boolean stencilAttempted;
    private static boolean loggedOculusBoundary;
    /**
     * True only inside captureShaderPackWorldMask's replay; it sends replays to the private
     * framebuffer and through the entity-replay scope instead of to the main target.
     */
    private static boolean shaderPackWorldCapture;
    /**
     * Framebuffer that applyCaptureRenderState binds during a shader-pack replay; -1 means none,
     * and then that method leaves state untouched.
     */
    private static int shaderPackCaptureFramebuffer = -1;
    /**
     * Private mask target: a color texture for the white silhouette, a depth texture in the live
     * depth format, and either a separate stencil renderbuffer or the stencil inside the depth
     * texture. A zero handle means not created yet, or deleted.
     */
    private static int shaderMaskFramebuffer;
    private static int shaderMaskTexture;
    private static int shaderMaskDepthTexture;
    private static int shaderMaskStencilRenderbuffer;
    /**
     * Depth-only read framebuffer wrapped around the live world-depth texture for the blit;
     * created lazily and deleted along with the rest of the mask target.
     */
    private static int shaderDepthSourceFramebuffer;
    /**
     * Depth format and size the mask target was built for; ensureShaderMaskTarget rebuilds
     * whenever any of them differs from the live depth texture.
     */
    private static int shaderMaskDepthInternalFormat;
    private static int shaderMaskWidth;
    private static int shaderMaskHeight;
    /**
     * Set once the private mask texture holds a fresh silhouette; compositeShaderPackMaskAfterPost
     * consumes and clears it, so each capture is composited at most once.
     */
    private static boolean shaderMaskReady;
    /**
     * One-shot log flags; resetSession clears them, so each session logs at most one shader-mask
     * warning, one capture line and one composite line.
     */
    private static boolean warnedShaderMaskFailure;
    private static boolean loggedShaderMaskCapture;
    private static boolean loggedShaderMaskComposite;
    /** Private buffer source so mask geometry never mixes with vanilla's buffers. */
    private static MultiBufferSource.BufferSource maskBuffers = newMaskBuffer();
    /**
     * Entity types whose render threw during a capture; queueing and replay skip them until
     * resetSession clears the set.
     */
    private static final Set<EntityType<?>> FAILED_ENTITY_TYPES = new HashSet<>();
    /**
     * Entities queued during world rendering with copies of their matrices, replayed later by
     * flushQueuedCaptures or captureShaderPackWorldMask. The queue is emptied when the mask is
     * cleared or a shader-pack capture gives up.
     */
    private static final List<PendingCapture> PENDING_CAPTURES = new ArrayList<>();

    private ThermalMaskPass() {
    }

    public static boolean isCapturing() {
        return capturing;
    }

    public static boolean isStencilAvailable() {
        // Queries the main render target on every call rather than caching the answer, so a later
        // successful enableStencil is seen at once.
        return Minecraft.m_91087_().m_91385_().isStencilEnabled();
    }

    /** Resets all per-session state and releases the private GL targets. */
    public static void resetSession() {
        capturing = false;
        captureWholeRenderer = false;
        livingBodyCaptureDepth = 0;
        maskDirty = false;
        stencilAttempted = false;
        loggedOculusBoundary = false;
        shaderPackWorldCapture = false;
        shaderPackCaptureFramebuffer = -1;
        // Deletes the private framebuffers, textures and renderbuffer and zeroes their handles,
        // size and format, so the next shader-pack capture rebuilds them.
        deleteShaderMaskTarget();
        shaderMaskReady = false;
        warnedShaderMaskFailure = false;
        loggedShaderMaskCapture = false;
        loggedShaderMaskComposite = false;
        FAILED_ENTITY_TYPES.clear();
        PENDING_CAPTURES.clear();
        // A fresh buffer source drops any geometry left in the old one.
        maskBuffers = newMaskBuffer();
    }

    /** Tries once per session to enable stencil on the main render target. */
    public static void ensureStencilAvailable() {
        RenderTarget mainTarget = Minecraft.m_91087_().m_91385_();
        // Returns when stencil is already on or an attempt was already made this session, so a
        // target that refuses is asked only once.
        if (mainTarget.isStencilEnabled() || stencilAttempted) {
            return;
        }
        stencilAttempted = true;
        try {
            mainTarget.enableStencil();
            // enableStencil can return without effect; this recheck turns that case into a warning
            // instead of silently missing silhouettes.
            if (!mainTarget.isStencilEnabled()) {
                ThermalImagingGoggles.LOGGER.warn("Thermal vision could not obtain a stencil buffer; entity silhouettes will be unavailable.");
            }
        } catch (RuntimeException exception) {
            // A failure only disables the silhouettes; it must not crash the client.
            ThermalImagingGoggles.LOGGER.error("Could not enable stencil support for thermal vision", exception);
        }
    }

    /** Clears only the thermal stencil bit and drops queued captures. */
    public static void clearThermalBit() {
        // The flags and queue are reset before the stencil check, so they are cleared even when no
        // stencil exists.
        maskDirty = false;
        shaderMaskReady = false;
        PENDING_CAPTURES.clear();
        if (!isStencilAvailable()) {
            return;
        }
        var previousState = RenderStateSnapshot.capture();
        try {
            Minecraft.m_91087_().m_91385_().m_83947_(false);
            // Scissor is disabled because glClear only touches pixels inside an enabled scissor
            // box.
            RenderSystem.disableScissor();
            // glClear honours the stencil write mask, so with 0x80 only the thermal bit is zeroed:
            // a pixel holding 0x85 becomes 0x05, and the other stencil bits survive.
            RenderSystem.stencilMask(THERMAL_STENCIL_BIT);
            RenderSystem.clearStencil(0);
            RenderSystem.clear(GL11.GL_STENCIL_BUFFER_BIT, Minecraft.f_91002_);
        } finally {
            previousState.restore();
        }
    }

    /**
     * Queues a living entity for a later stencil pass. Nothing is queued while
     * a shader pack renders its shadow pass.
     */
    public static void queueVisiblePixels(LivingEntity entity, EntityRenderer<?> renderer, float entityYaw,
            float tickProgress, PoseStack poseStack, int packedLight) {
        // Skips queueing when there is no stencil, for entity types that failed before, and during
        // a shader pack's shadow pass. It also skips while a capture is replaying, so a replayed
        // renderer cannot queue itself again.
        if (!isStencilAvailable() || capturing
                || FAILED_ENTITY_TYPES.contains(entity.m_6095_())
                || RenderPipelineCompat.isShaderPackInUse()
                && RenderPipelineCompat.isRenderingShadowPass()) {
            return;
        }
        // The matrices are copied because the caller's pose stack keeps changing after this call;
        // the replay later rebuilds a pose stack from these copies.
        PoseStack.Pose pose = poseStack.m_85850_();
        PENDING_CAPTURES.add(new PendingCapture(entity, renderer, entityYaw, tickProgress, packedLight,
                new Matrix4f(pose.m_252922_()), new Matrix3f(pose.m_252943_())));
    }

    /** Clears the thermal stencil bit before a first-person capture. */
    public static void beginFirstPersonMask() {
        if (!isStencilAvailable()) {
            return;
        }
        // Unlike clearThermalBit, this resets only maskDirty and the bit; the queue and
        // shaderMaskReady are left as they are.
        maskDirty = false;
        var previousState = RenderStateSnapshot.capture();
        try {
            Minecraft.m_91087_().m_91385_().m_83947_(false);
            RenderSystem.disableScissor();
            RenderSystem.stencilMask(THERMAL_STENCIL_BIT);
            RenderSystem.clearStencil(0);
            RenderSystem.clear(GL11.GL_STENCIL_BUFFER_BIT, Minecraft.f_91002_);
        } finally {
            previousState.restore();
        }
    }

    /** Writes only the given first-person arm part into the thermal stencil bit. */
    public static boolean captureFirstPersonVisiblePixels(ModelPart partToRender, PoseStack poseStack,
            ResourceLocation playerSkin) {
        // Refuses to run inside another capture or without a main stencil; returning false lets
        // the caller keep its normal arm rendering.
        if (!isStencilAvailable() || capturing) {
            return false;
        }
        var previousState = RenderStateSnapshot.capture();
        boolean captured = false;
        capturing = true;
        // The whole part writes the thermal bit, because no living-body begin/end pair is involved
        // here.
        captureWholeRenderer = true;
        livingBodyCaptureDepth = 0;
        try {
            // The capture state is set before rendering, so the part is drawn without color or
            // depth writes and sets bit 0x80 wherever it passes the depth test.
            applyCaptureRenderState();
            partToRender.m_104301_(poseStack,
                    maskBuffers.m_6299_(RenderType.m_110473_(playerSkin)),
                    15728880, OverlayTexture.f_118083_);
            // Flushing while the capture state is active is what writes the stencil; it also sets
            // maskDirty, because captureWholeRenderer is true.
            flushMaskBuffers();
            captured = true;
        } catch (RuntimeException exception) {
            ThermalImagingGoggles.LOGGER.warn(
                    "Thermal first-person arm mask failed; falling back to vanilla arm rendering.", exception);
            // The old buffer may still hold half-submitted geometry from the failed render; a
            // fresh one keeps that geometry out of a later flush.
            maskBuffers = newMaskBuffer();
        } finally {
            captureWholeRenderer = false;
            livingBodyCaptureDepth = 0;
            capturing = false;
            previousState.restore();
        }
        // Painting runs after the state restore, outside the capture, and relies on the maskDirty
        // flag that the flush set.
        if (captured) {
            paintMaskWhite();
        }
        return captured;
    }

    /** Replays the entities queued earlier in the frame into the stencil. */
    public static void flushQueuedCaptures() {
        if (PENDING_CAPTURES.isEmpty()) {
            return;
        }
        // The queue is copied and emptied before replay, so the loop works on a stable list and
        // the queue is already empty whatever the replays do.
        List<PendingCapture> entities = new ArrayList<>(PENDING_CAPTURES);
        PENDING_CAPTURES.clear();
        for (PendingCapture capture : entities) {
            if (capture.entity().m_213877_()) {
                continue;
            }
            // A fresh pose stack whose top entry takes the saved pose and normal matrices, so the
            // renderer draws exactly where it did when the entity was queued.
            PoseStack poseStack = new PoseStack();
            poseStack.m_85850_().m_252922_().set(capture.pose());
            poseStack.m_85850_().m_252943_().set(capture.normal());
            captureVisiblePixelsUnchecked(capture, poseStack);
        }
    }

    /**
     * Runs after Oculus flushes its entity buffers. Without a shader pack the
     * queue is replayed into the main target; with one, into a private mask.
     */
    public static void flushAfterOculusEntityBuffers() {
        // Returns when isOculusLoaded() is false or while the shadow pass renders; in both cases
        // the queue is left as it is.
        if (!RenderPipelineCompat.isOculusLoaded()
                || RenderPipelineCompat.isRenderingShadowPass()) {
            return;
        }
        // Logs the pipeline state once per session, at the first time this boundary is reached.
        if (!loggedOculusBoundary) {
            loggedOculusBoundary = true;
            ThermalImagingGoggles.LOGGER.info(
                    "TIG Oculus boundary reached: shaderPack={}, queuedEntities={}, " +
                            "mainStencil={}, drawFbo={}, writeLock={}",
                    RenderPipelineCompat.isShaderPackInUse(), PENDING_CAPTURES.size(),
                    isStencilAvailable(), GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING),
                    RenderPipelineCompat.isDepthColorWriteLocked());
        }
        // Without a shader pack, the queue is replayed into the main target's stencil and painted
        // white at once.
        if (!RenderPipelineCompat.isShaderPackInUse()) {
            flushQueuedCaptures();
            paintMaskWhite();
            return;
        }
        captureShaderPackWorldMask();
    }

    private static void captureShaderPackWorldMask() {
        // Cleared up front so that a failed or empty capture never leaves an older mask marked
        // ready for compositing.
        shaderMaskReady = false;
        if (PENDING_CAPTURES.isEmpty()) {
            return;
        }
        RenderPipelineCompat.OculusWorldDepth worldDepth =
                RenderPipelineCompat.getLiveWorldDepthTexture();
        // Every early return below also empties the queue, so stale entities are not replayed in a
        // later frame.
        if (worldDepth == null) {
            warnShaderMaskOnce("Oculus did not expose its live world-depth texture after the entity flush.");
            PENDING_CAPTURES.clear();
            return;
        }
        int viewportX;
        int viewportY;
        int viewportWidth;
        int viewportHeight;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer viewport = stack.mallocInt(4);
            // The current viewport is read straight from GL; Math.max keeps its width and height
            // at 1 or more.
            GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
            viewportX = viewport.get(0);
            viewportY = viewport.get(1);
            viewportWidth = Math.max(1, viewport.get(2));
            viewportHeight = Math.max(1, viewport.get(3));
        }
        // The depth copy is only valid for a full-size viewport at the origin.
        if (viewportX != 0 || viewportY != 0
                || viewportWidth != worldDepth.width()
                || viewportHeight != worldDepth.height()) {
            warnShaderMaskOnce("Oculus's active world viewport does not exactly match its live depth texture.");
            PENDING_CAPTURES.clear();
            return;
        }
        // Creates or reuses the private framebuffer, which must exist before the depth blit can
        // target it.
        if (!ensureShaderMaskTarget(worldDepth)) {
            PENDING_CAPTURES.clear();
            return;
        }
        // The blit puts the scene's depth into the private target, so the replay's LEQUAL test
        // keeps only the entity fragments that the world does not hide.
        if (!copyOculusWorldDepth(worldDepth)) {
            PENDING_CAPTURES.clear();
            return;
        }
        var previousState = RenderStateSnapshot.capture();
        // These two fields redirect captureVisiblePixelsUnchecked and applyCaptureRenderState to
        // the private framebuffer for this replay; finally resets both.
        shaderPackCaptureFramebuffer = shaderMaskFramebuffer;
        shaderPackWorldCapture = true;
        // Reset here, so that afterwards maskDirty shows whether any replayed geometry wrote the
        // thermal bit.
        maskDirty = false;
        try {
            bindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, shaderMaskFramebuffer);
            RenderSystem.viewport(viewportX, viewportY, viewportWidth, viewportHeight);
            RenderSystem.disableScissor();
            setColorMask(true, true, true, true);
            // A full stencil write mask lets the clear below zero all eight bits of the private
            // stencil, not just 0x80.
            RenderSystem.stencilMask(0xff);
            try (MemoryStack stack = MemoryStack.stackPush()) {
                // Color clears to transparent black, so pixels outside the silhouette contribute
                // nothing when the texture is blended later.
                GL30.glClearBufferfv(GL11.GL_COLOR, 0, stack.floats(0, 0, 0, 0));
                GL30.glClearBufferiv(GL11.GL_STENCIL, 0, stack.ints(0));
            }
            List<PendingCapture> entities = new ArrayList<>(PENDING_CAPTURES);
            PENDING_CAPTURES.clear();
            for (PendingCapture capture : entities) {
                if (capture.entity().m_213877_()) {
                    continue;
                }
                PoseStack poseStack = new PoseStack();
                poseStack.m_85850_().m_252922_().set(capture.pose());
                poseStack.m_85850_().m_252943_().set(capture.normal());
                captureVisiblePixelsUnchecked(capture, poseStack);
            }
            // The silhouette is rasterized only when some bit was written; otherwise
            // shaderMaskReady stays false and no composite happens.
            if (maskDirty) {
                rasterizePrivateShaderStencilToMask(worldDepth.textureId(), viewportX,
                        viewportY, viewportWidth, viewportHeight);
            }
        } catch (RuntimeException exception) {
            // Only the first failure in a session is warned; the exception itself goes to the
            // debug log.
            warnShaderMaskOnce("Shader-pack thermal mask capture failed: "
                    + exception.getClass().getSimpleName());
            ThermalImagingGoggles.LOGGER.debug("Shader-pack thermal mask capture failure", exception);
        } finally {
            shaderPackWorldCapture = false;
            shaderPackCaptureFramebuffer = -1;
            maskDirty = false;
            previousState.restore();
        }
    }

    private static void captureVisiblePixelsUnchecked(PendingCapture pending, PoseStack poseStack) {
        // A shader-pack replay writes the private stencil, so the check for a main-target stencil
        // is waived in that mode.
        if ((!shaderPackWorldCapture && !isStencilAvailable()) || capturing
                || FAILED_ENTITY_TYPES.contains(pending.entity().m_6095_())) {
            return;
        }
        var previousState = RenderStateSnapshot.capture();
        capturing = true;
        // LivingEntityRenderer subclasses mark their body with begin/endLivingBodyCapture, so only
        // those sections write the bit; any other renderer writes it for all of its geometry.
        captureWholeRenderer = !(pending.renderer() instanceof LivingEntityRenderer<?, ?>);
        livingBodyCaptureDepth = 0;
        try {
            applyCaptureRenderState();
            // In shader-pack mode the render goes through the buffer source that beginEntityReplay
            // returns around maskBuffers. The flush sits inside the try-with-resources block, so
            // it runs before the scope closes.
            if (shaderPackWorldCapture) {
                try (RenderPipelineCompat.EntityReplayScope scope =
                             RenderPipelineCompat.beginEntityReplay(pending.entity(),
                                     maskBuffers)) {
                    ((EntityRenderer<LivingEntity>) pending.renderer()).m_7392_(pending.entity(), pending.yaw(),
                            pending.partialTick(), poseStack, scope.bufferSource(),
                            pending.packedLight());
                    flushMaskBuffers();
                }
            } else {
                ((EntityRenderer<LivingEntity>) pending.renderer()).m_7392_(pending.entity(), pending.yaw(),
                        pending.partialTick(), poseStack, maskBuffers,
                        pending.packedLight());
                flushMaskBuffers();
            }
        } catch (RuntimeException exception) {
            // The type is recorded so that a renderer that throws is not retried every frame;
            // queueVisiblePixels skips it from then on as well.
            FAILED_ENTITY_TYPES.add(pending.entity().m_6095_());
            ThermalImagingGoggles.LOGGER.warn(
                    "Thermal mask pass failed for entity type {}. That type will be skipped for the rest of this session.",
                    EntityType.m_20613_(pending.entity().m_6095_()), exception);
            // Replaced for the same reason as in the first-person capture: to stop half-built
            // geometry from the failed render being flushed later.
            maskBuffers = newMaskBuffer();
        } finally {
            captureWholeRenderer = false;
            livingBodyCaptureDepth = 0;
            capturing = false;
            previousState.restore();
        }
    }

    /**
     * Starts writing the thermal bit for a living model's body while its
     * renderer is being captured. Nested calls are counted.
     */
    public static void beginLivingBodyCapture() {
        // Acts only inside a capture of a LivingEntityRenderer; with captureWholeRenderer set, the
        // bit is already written for everything.
        if (capturing && !captureWholeRenderer) {
            // Flush what was submitted so far so it does not receive the
            // thermal stencil bit.
            flushMaskBuffers();
            // Counting instead of a flag keeps nested body sections correct: after two begins, the
            // first end leaves the depth at 1 and the bit is still written.
            livingBodyCaptureDepth++;
            // Re-applies the stencil state, so it now writes bit 0x80.
            applyCaptureRenderState();
        }
    }

    public static void endLivingBodyCapture() {
        // The depth check ignores an end with no matching begin, so the counter cannot go
        // negative.
        if (capturing && !captureWholeRenderer && livingBodyCaptureDepth > 0) {
            try {
                // The body geometry is flushed while the bit is still being written. The finally
                // lowers the depth and restores the non-writing state even if the flush throws.
                flushMaskBuffers();
            } finally {
                livingBodyCaptureDepth--;
                applyCaptureRenderState();
            }
        }
    }

    private static boolean isWritingThermalStencil() {
        return captureWholeRenderer || livingBodyCaptureDepth > 0;
    }

    /**
     * Buffered geometry takes the stencil state active when it is submitted,
     * so the buffers are flushed before that state changes.
     */
    private static void flushMaskBuffers() {
        // Read before the flush, so maskDirty reflects the state the geometry was actually drawn
        // under.
        boolean writesStencil = isWritingThermalStencil();
        maskBuffers.m_109911_();
        if (writesStencil) {
            maskDirty = true;
        }
    }

    /**
     * Everything needed to replay one entity later: its renderer arguments plus private copies of
     * the pose and normal matrices.
     */
    private record PendingCapture(LivingEntity entity, EntityRenderer<?> renderer,
                                  float yaw, float partialTick, int packedLight,
                                  Matrix4f pose, Matrix3f normal) {
    }

    /**
     * Sets the capture state: no color or depth writes, depth test on, and the
     * stencil written only for thermal geometry.
     */
    public static void applyCaptureRenderState() {
        // Outside a capture it returns at once and leaves state untouched.
        if (!capturing) {
            return;
        }
        if (shaderPackWorldCapture) {
            if (shaderPackCaptureFramebuffer < 0) {
                return;
            }
            bindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, shaderPackCaptureFramebuffer);
        } else {
            if (!isStencilAvailable()) {
                return;
            }
            Minecraft.m_91087_().m_91385_().m_83947_(false);
        }
        // Color and depth writes are off, so the replay is invisible and leaves the depth buffer
        // as the scene drew it.
        setColorMask(false, false, false, false);
        setDepthMask(false);
        RenderSystem.enableDepthTest();
        // LEQUAL lets an entity's fragments pass against the equal depth the entity itself left in
        // the scene, while fragments behind nearer world geometry fail and write no bit.
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
        GL11.glEnable(GL11.GL_STENCIL_TEST);
        if (isWritingThermalStencil()) {
            RenderSystem.stencilMask(THERMAL_STENCIL_BIT);
            // Only the thermal bit is written, so other stencil bits are kept.
            RenderSystem.stencilFunc(GL11.GL_ALWAYS, THERMAL_STENCIL_BIT, THERMAL_STENCIL_BIT);
            // glStencilOp takes fail, depth-fail and pass in that order, so only fragments that
            // pass the depth test replace bits. The 0x80 write mask limits this to the thermal
            // bit, so a stored 0x05 becomes 0x85.
            RenderSystem.stencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_REPLACE);
        } else {
            // Geometry outside the body sections is drawn with a zero write mask and KEEP ops, so
            // it changes no stencil bit.
            RenderSystem.stencilMask(0);
            RenderSystem.stencilFunc(GL11.GL_ALWAYS, 0, 0xff);
            RenderSystem.stencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);
        }
    }

    /** Paints every pixel carrying the thermal stencil bit white. */
    public static void paintMaskWhite() {
        // Needs the main stencil and something captured since the last clear; clearing maskDirty
        // first prevents painting the same mask a second time.
        if (!isStencilAvailable() || !maskDirty) {
            return;
        }
        maskDirty = false;

        var previousState = RenderStateSnapshot.capture();
        PoseStack modelView = RenderSystem.getModelViewStack();
        Matrix4f previousProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting previousVertexSorting = RenderSystem.getVertexSorting();
        boolean modelViewPushed = false;
        try {
            Minecraft.m_91087_().m_91385_().m_83947_(false);
            GL11.glEnable(GL11.GL_STENCIL_TEST);
            RenderSystem.stencilMask(0);
            // EQUAL with reference and mask 0x80 compares only the thermal bit: a stored 0x85
            // masks to 0x80 and passes, while 0x05 masks to 0 and stays unpainted. A write mask of
            // 0 keeps the bit for later passes.
            RenderSystem.stencilFunc(GL11.GL_EQUAL, THERMAL_STENCIL_BIT, THERMAL_STENCIL_BIT);
            RenderSystem.stencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);
            setColorMask(true, true, true, true);
            // Depth test off, so the quad reaches every marked pixel regardless of depth; blending
            // is turned off below, so the white is written opaque.
            RenderSystem.disableDepthTest();
            setDepthMask(false);
            RenderSystem.disableBlend();
            RenderSystem.disableCull();
            RenderSystem.disableScissor();
            // An identity projection and model-view map the quad's corners at -1 and 1 straight to
            // the viewport edges, so the quad covers all of it.
            RenderSystem.setProjectionMatrix(new Matrix4f().identity(), VertexSorting.f_276633_);
            modelView.m_85836_();
            // The push is recorded, so finally pops only what was pushed, even if setting up the
            // quad throws.
            modelViewPushed = true;
            modelView.m_166856_();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setShader(GameRenderer::m_172811_);

            BufferBuilder builder = Tesselator.m_85913_().m_85915_();
            // A full-screen quad of opaque white vertices; the stencil test limits it to the
            // silhouette.
            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            builder.m_5483_(-1.0D, -1.0D, 0.0D).m_6122_(255, 255, 255, 255).m_5752_();
            builder.m_5483_(1.0D, -1.0D, 0.0D).m_6122_(255, 255, 255, 255).m_5752_();
            builder.m_5483_(1.0D, 1.0D, 0.0D).m_6122_(255, 255, 255, 255).m_5752_();
            builder.m_5483_(-1.0D, 1.0D, 0.0D).m_6122_(255, 255, 255, 255).m_5752_();
            BufferUploader.m_231202_(builder.m_231175_());
        } finally {
            // Matrices are restored separately because RenderStateSnapshot does not record them.
            if (modelViewPushed) {
                modelView.m_85849_();
                RenderSystem.applyModelViewMatrix();
            }
            RenderSystem.setProjectionMatrix(previousProjection, previousVertexSorting);
            previousState.restore();
        }
    }

    public static boolean canCaptureCurrentFramebuffer() {
        // Reports whether a capture may start now: none is running and the main target has a
        // stencil.
        return !capturing && isStencilAvailable();
    }

    public static MultiBufferSource.BufferSource newExternalCaptureBuffer() {
        // Builds a new buffer source the same way as the private mask buffers; it is separate from
        // maskBuffers.
        return newMaskBuffer();
    }

    /**
     * Flushes an external buffer of first-person geometry into a fresh thermal
     * mask and paints it white.
     */
    public static boolean captureBufferedFirstPersonGeometry(MultiBufferSource.BufferSource sourceBuffer) {
        if (sourceBuffer == null || capturing || !isStencilAvailable()) {
            return false;
        }
        // Clears the thermal bit and maskDirty first, so only this geometry ends up painted.
        beginFirstPersonMask();
        var previousState = RenderStateSnapshot.capture();
        boolean captured = false;
        capturing = true;
        captureWholeRenderer = true;
        livingBodyCaptureDepth = 0;
        try {
            applyCaptureRenderState();
            // The caller's buffered geometry is drawn under the capture state and writes the bit
            // wherever it passes the depth test. maskDirty is set by hand because flushMaskBuffers
            // is not involved.
            sourceBuffer.m_109911_();
            maskDirty = true;
            captured = true;
        } catch (RuntimeException exception) {
            ThermalImagingGoggles.LOGGER.warn(
                    "Thermal compatibility hand capture failed; leaving that renderer's hand geometry unmodified.",
                    exception);
        } finally {
            captureWholeRenderer = false;
            livingBodyCaptureDepth = 0;
            capturing = false;
            previousState.restore();
        }
        if (captured) {
            paintMaskWhite();
        }
        return captured;
    }

    /**
     * Blends the private shader-pack mask texture onto the main render target
     * after post-processing.
     */
    public static void compositeShaderPackMaskAfterPost() {
        // Needs a ready mask, isOculusLoaded() and isShaderPackInUse() both true, and a live
        // texture handle.
        if (!shaderMaskReady || !RenderPipelineCompat.isOculusLoaded()
                || !RenderPipelineCompat.isShaderPackInUse()
                || shaderMaskTexture == 0) {
            return;
        }
        // Cleared before drawing, so the same mask is never composited twice, even if drawing
        // throws.
        shaderMaskReady = false;
        // Texture unit 0 and the shader color are saved by hand because RenderStateSnapshot does
        // not cover them.
        int previousTexture0 = RenderSystem.getShaderTexture(0);
        float[] previousShaderColor = RenderSystem.getShaderColor().clone();
        var previousState = RenderStateSnapshot.capture();
        PoseStack modelView = RenderSystem.getModelViewStack();
        Matrix4f previousProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting previousVertexSorting = RenderSystem.getVertexSorting();
        boolean modelViewPushed = false;
        if (!loggedShaderMaskComposite) {
            loggedShaderMaskComposite = true;
            ThermalImagingGoggles.LOGGER.info(
                    "TIG shader mask late composite reached: texture={}, size={}x{}",
                    shaderMaskTexture, shaderMaskWidth, shaderMaskHeight);
        }
        try {
            Minecraft.m_91087_().m_91385_().m_83947_(true);
            setColorMask(true, true, true, true);
            RenderSystem.disableDepthTest();
            setDepthMask(false);
            // Stencil is off because the silhouette shape now comes from the texture itself.
            GL11.glDisable(GL11.GL_STENCIL_TEST);
            RenderSystem.enableBlend();
            // The default blend weights by source alpha, so the mask's cleared transparent pixels
            // leave the target unchanged and its opaque white pixels replace it.
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableCull();
            RenderSystem.disableScissor();
            RenderSystem.setProjectionMatrix(new Matrix4f().identity(), VertexSorting.f_276633_);
            modelView.m_85836_();
            modelViewPushed = true;
            modelView.m_166856_();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setShader(GameRenderer::m_172817_);
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            RenderSystem.setShaderTexture(0, shaderMaskTexture);

            BufferBuilder builder = Tesselator.m_85913_().m_85915_();
            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
            // UVs run from 0 to 1 starting at the bottom-left corner, which matches GL's
            // bottom-left origin for both framebuffer and texture, so the mask lines up pixel for
            // pixel with no flip.
            builder.m_5483_(-1.0D, -1.0D, 0.0D).m_7421_(0.0F, 0.0F).m_5752_();
            builder.m_5483_(1.0D, -1.0D, 0.0D).m_7421_(1.0F, 0.0F).m_5752_();
            builder.m_5483_(1.0D, 1.0D, 0.0D).m_7421_(1.0F, 1.0F).m_5752_();
            builder.m_5483_(-1.0D, 1.0D, 0.0D).m_7421_(0.0F, 1.0F).m_5752_();
            BufferUploader.m_231202_(builder.m_231175_());
        } finally {
            RenderSystem.setShaderTexture(0, previousTexture0);
            RenderSystem.setShaderColor(previousShaderColor[0], previousShaderColor[1],
                    previousShaderColor[2], previousShaderColor[3]);
            if (modelViewPushed) {
                modelView.m_85849_();
                RenderSystem.applyModelViewMatrix();
            }
            RenderSystem.setProjectionMatrix(previousProjection, previousVertexSorting);
            previousState.restore();
        }
    }

    private static boolean copyOculusWorldDepth(
            RenderPipelineCompat.OculusWorldDepth worldDepth) {
        // Both framebuffer bindings are saved because the copy rebinds read and draw targets;
        // finally puts them back.
        int previousDrawFramebuffer = GL11.glGetInteger(
                GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        int previousReadFramebuffer = GL11.glGetInteger(
                GL30.GL_READ_FRAMEBUFFER_BINDING);
        try {
            // Created on first use and then reused; deleteShaderMaskTarget zeroes the handle, so
            // it is recreated here after a rebuild.
            if (shaderDepthSourceFramebuffer == 0) {
                shaderDepthSourceFramebuffer = GL30.glGenFramebuffers();
                // Depth-only framebuffer: no color draw or read buffer.
                bindFramebuffer(GL30.GL_FRAMEBUFFER, shaderDepthSourceFramebuffer);
                GL11.glDrawBuffer(GL11.GL_NONE);
                GL11.glReadBuffer(GL11.GL_NONE);
            }
            // A depth format that carries stencil must be attached at the combined depth-stencil
            // point; otherwise it goes to the depth point.
            int sourceAttachment = worldDepth.combinedStencil()
                    ? GL30.GL_DEPTH_STENCIL_ATTACHMENT
                    : GL30.GL_DEPTH_ATTACHMENT;
            bindFramebuffer(GL30.GL_READ_FRAMEBUFFER, shaderDepthSourceFramebuffer);
            GL30.glFramebufferTexture2D(GL30.GL_READ_FRAMEBUFFER,
                    sourceAttachment, GL11.GL_TEXTURE_2D,
                    worldDepth.textureId(), 0);
            // If the framebuffer is incomplete, the live texture is detached at once before
            // returning.
            if (GL30.glCheckFramebufferStatus(GL30.GL_READ_FRAMEBUFFER)
                    != GL30.GL_FRAMEBUFFER_COMPLETE) {
                GL30.glFramebufferTexture2D(GL30.GL_READ_FRAMEBUFFER,
                        sourceAttachment, GL11.GL_TEXTURE_2D, 0, 0);
                warnShaderMaskOnce("TIG could not build a read-only framebuffer around Oculus's live depth texture.");
                return false;
            }
            bindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, shaderMaskFramebuffer);
            // The loop drains every pending GL error, however many there are.
            while (GL11.glGetError() != GL11.GL_NO_ERROR) {
                // Discard earlier errors so only the blit's own error is checked.
            }
            // GL only blits depth with NEAREST filtering and rejects a depth blit whose source and
            // destination formats differ; ensureShaderMaskTarget gave the private depth texture
            // the source's format.
            GL30.glBlitFramebuffer(0, 0, worldDepth.width(), worldDepth.height(),
                    0, 0, worldDepth.width(), worldDepth.height(),
                    GL11.GL_DEPTH_BUFFER_BIT, GL11.GL_NEAREST);
            // Any error now comes from the blit, for instance a format mismatch, and it aborts the
            // capture.
            int error = GL11.glGetError();
            if (error != GL11.GL_NO_ERROR) {
                warnShaderMaskOnce("Copying Oculus world depth into TIG's private depth texture failed with GL error 0x"
                        + Integer.toHexString(error) + '.');
                return false;
            }
            return true;
        } finally {
            // The live texture is detached after every attempt, so the private read framebuffer
            // keeps no attachment to it between frames.
            if (shaderDepthSourceFramebuffer != 0) {
                bindFramebuffer(GL30.GL_READ_FRAMEBUFFER, shaderDepthSourceFramebuffer);
                int sourceAttachment = worldDepth.combinedStencil()
                        ? GL30.GL_DEPTH_STENCIL_ATTACHMENT
                        : GL30.GL_DEPTH_ATTACHMENT;
                GL30.glFramebufferTexture2D(GL30.GL_READ_FRAMEBUFFER,
                        sourceAttachment, GL11.GL_TEXTURE_2D, 0, 0);
            }
            bindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, previousDrawFramebuffer);
            bindFramebuffer(GL30.GL_READ_FRAMEBUFFER, previousReadFramebuffer);
        }
    }

    /**
     * Runs on the private framebuffer after a replay. It draws an opaque white full-screen quad
     * where the private stencil holds bit 0x80, turning the cleared color texture into the
     * silhouette, then marks the mask ready.
     */
    private static void rasterizePrivateShaderStencilToMask(int sourceDepthTexture,
            int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
        float[] previousShaderColor = RenderSystem.getShaderColor().clone();
        var previousState = RenderStateSnapshot.capture();
        PoseStack modelView = RenderSystem.getModelViewStack();
        Matrix4f previousProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting previousVertexSorting = RenderSystem.getVertexSorting();
        boolean modelViewPushed = false;
        try {
            bindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, shaderMaskFramebuffer);
            RenderSystem.viewport(viewportX, viewportY, viewportWidth, viewportHeight);
            GL11.glEnable(GL11.GL_STENCIL_TEST);
            RenderSystem.stencilMask(0);
            // Same EQUAL test as paintMaskWhite: only pixels whose 0x80 bit was set by the replay
            // turn white.
            RenderSystem.stencilFunc(GL11.GL_EQUAL, THERMAL_STENCIL_BIT, THERMAL_STENCIL_BIT);
            RenderSystem.stencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);
            setColorMask(true, true, true, true);
            RenderSystem.disableDepthTest();
            setDepthMask(false);
            RenderSystem.disableBlend();
            RenderSystem.disableCull();
            RenderSystem.disableScissor();
            RenderSystem.setProjectionMatrix(new Matrix4f().identity(), VertexSorting.f_276633_);
            modelView.m_85836_();
            modelViewPushed = true;
            modelView.m_166856_();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setShader(GameRenderer::m_172811_);
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            BufferBuilder builder = Tesselator.m_85913_().m_85915_();
            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            builder.m_5483_(-1.0D, -1.0D, 0.0D).m_6122_(255, 255, 255, 255).m_5752_();
            builder.m_5483_(1.0D, -1.0D, 0.0D).m_6122_(255, 255, 255, 255).m_5752_();
            builder.m_5483_(1.0D, 1.0D, 0.0D).m_6122_(255, 255, 255, 255).m_5752_();
            builder.m_5483_(-1.0D, 1.0D, 0.0D).m_6122_(255, 255, 255, 255).m_5752_();
            BufferUploader.m_231202_(builder.m_231175_());
            // Set only after the quad has been submitted; an exception before this point leaves
            // the mask not ready.
            shaderMaskReady = true;
            if (!loggedShaderMaskCapture) {
                loggedShaderMaskCapture = true;
                ThermalImagingGoggles.LOGGER.info(
                        "TIG shader mask captured from Oculus live depth: sourceDepthTexture={}, " +
                                "maskFbo={}, size={}x{}",
                        sourceDepthTexture, shaderMaskFramebuffer,
                        shaderMaskWidth, shaderMaskHeight);
            }
        } finally {
            RenderSystem.setShaderColor(previousShaderColor[0], previousShaderColor[1],
                    previousShaderColor[2], previousShaderColor[3]);
            if (modelViewPushed) {
                modelView.m_85849_();
                RenderSystem.applyModelViewMatrix();
            }
            RenderSystem.setProjectionMatrix(previousProjection, previousVertexSorting);
            previousState.restore();
        }
    }

    /**
     * Reuses the target only when it exists and its width, height and depth format all match; a
     * resize or a format change deletes and rebuilds everything.
     */
    private static boolean ensureShaderMaskTarget(
            RenderPipelineCompat.OculusWorldDepth worldDepth) {
        int width = worldDepth.width();
        int height = worldDepth.height();
        if (shaderMaskFramebuffer != 0 && shaderMaskWidth == width
                && shaderMaskHeight == height
                && shaderMaskDepthInternalFormat == worldDepth.internalFormat()) {
            return true;
        }
        deleteShaderMaskTarget();
        int previousDrawFramebuffer = GL11.glGetInteger(
                GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        int previousReadFramebuffer = GL11.glGetInteger(
                GL30.GL_READ_FRAMEBUFFER_BINDING);
        // The renderbuffer, active unit and 2D texture bindings are saved because the creation
        // steps below rebind them.
        int previousRenderbuffer = GL11.glGetInteger(GL30.GL_RENDERBUFFER_BINDING);
        int previousActiveTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        // Unit 0 is made active before the 2D binding is read, so the saved texture is unit 0's;
        // finally rebinds it before restoring the original active unit.
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        int previousTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        try {
            shaderMaskFramebuffer = GL30.glGenFramebuffers();
            shaderMaskTexture = GL11.glGenTextures();
            shaderMaskDepthTexture = GL11.glGenTextures();
            // A separate stencil renderbuffer is made only when the depth format has no stencil of
            // its own; otherwise the handle stays 0, which deleteShaderMaskTarget skips.
            shaderMaskStencilRenderbuffer = worldDepth.combinedStencil()
                    ? 0 : GL30.glGenRenderbuffers();

            GlStateManager._bindTexture(shaderMaskTexture);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D,
                    GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D,
                    GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D,
                    GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D,
                    GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
            // RGBA8 with nearest filtering and edge clamping, allocated without data; each capture
            // clears it before drawing.
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8,
                    width, height, 0, GL11.GL_RGBA,
                    GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);

            GlStateManager._bindTexture(shaderMaskDepthTexture);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D,
                    GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D,
                    GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D,
                    GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D,
                    GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
            // The depth texture takes the source's internal format, pixel format and pixel type,
            // so the depth blit's format match holds.
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0,
                    worldDepth.internalFormat(), width, height, 0,
                    worldDepth.pixelFormat(), worldDepth.pixelType(),
                    (ByteBuffer) null);

            bindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, shaderMaskFramebuffer);
            GL30.glFramebufferTexture2D(GL30.GL_DRAW_FRAMEBUFFER,
                    GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D,
                    shaderMaskTexture, 0);
            if (worldDepth.combinedStencil()) {
                GL30.glFramebufferTexture2D(GL30.GL_DRAW_FRAMEBUFFER,
                        GL30.GL_DEPTH_STENCIL_ATTACHMENT, GL11.GL_TEXTURE_2D,
                        shaderMaskDepthTexture, 0);
            } else {
                GL30.glFramebufferTexture2D(GL30.GL_DRAW_FRAMEBUFFER,
                        GL30.GL_DEPTH_ATTACHMENT, GL11.GL_TEXTURE_2D,
                        shaderMaskDepthTexture, 0);
                GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER,
                        shaderMaskStencilRenderbuffer);
                // An 8-bit stencil holds the 0x80 bit next to the depth-only texture.
                GL30.glRenderbufferStorage(GL30.GL_RENDERBUFFER,
                        GL30.GL_STENCIL_INDEX8, width, height);
                GL30.glFramebufferRenderbuffer(GL30.GL_DRAW_FRAMEBUFFER,
                        GL30.GL_STENCIL_ATTACHMENT, GL30.GL_RENDERBUFFER,
                        shaderMaskStencilRenderbuffer);
            }
            // Draws go to the color attachment, where the silhouette is painted.
            GL11.glDrawBuffer(GL30.GL_COLOR_ATTACHMENT0);
            if (GL30.glCheckFramebufferStatus(GL30.GL_DRAW_FRAMEBUFFER)
                    != GL30.GL_FRAMEBUFFER_COMPLETE) {
                // An incomplete framebuffer is torn down at once, leaving all handles zero so the
                // next call tries again from scratch.
                deleteShaderMaskTarget();
                warnShaderMaskOnce("TIG's private shader-pack color/depth/stencil framebuffer is incomplete.");
                return false;
            }
            // Size and format are recorded only on success, so a failed build never satisfies the
            // reuse check.
            shaderMaskWidth = width;
            shaderMaskHeight = height;
            shaderMaskDepthInternalFormat = worldDepth.internalFormat();
            return true;
        } finally {
            GlStateManager._bindTexture(previousTexture);
            GlStateManager._activeTexture(previousActiveTexture);
            GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, previousRenderbuffer);
            bindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, previousDrawFramebuffer);
            bindFramebuffer(GL30.GL_READ_FRAMEBUFFER, previousReadFramebuffer);
        }
    }

    private static void deleteShaderMaskTarget() {
        // Zeroed handles and size make the reuse check in ensureShaderMaskTarget fail, and a zero
        // shaderMaskTexture blocks compositing.
        shaderMaskReady = false;
        if (shaderMaskFramebuffer != 0) {
            GlStateManager._glDeleteFramebuffers(shaderMaskFramebuffer);
            shaderMaskFramebuffer = 0;
        }
        if (shaderMaskTexture != 0) {
            GlStateManager._deleteTexture(shaderMaskTexture);
            shaderMaskTexture = 0;
        }
        if (shaderMaskDepthTexture != 0) {
            GlStateManager._deleteTexture(shaderMaskDepthTexture);
            shaderMaskDepthTexture = 0;
        }
        if (shaderMaskStencilRenderbuffer != 0) {
            GlStateManager._glDeleteRenderbuffers(shaderMaskStencilRenderbuffer);
            shaderMaskStencilRenderbuffer = 0;
        }
        if (shaderDepthSourceFramebuffer != 0) {
            GlStateManager._glDeleteFramebuffers(shaderDepthSourceFramebuffer);
            shaderDepthSourceFramebuffer = 0;
        }
        shaderMaskDepthInternalFormat = 0;
        shaderMaskWidth = 0;
        shaderMaskHeight = 0;
    }

    private static void warnShaderMaskOnce(String message) {
        // resetSession clears the flag, so each session shows at most one shader-pack warning;
        // later messages are dropped.
        if (!warnedShaderMaskFailure) {
            warnedShaderMaskFailure = true;
            ThermalImagingGoggles.LOGGER.warn("TIG shader-pack compatibility: {}", message);
        }
    }

    private static void setColorMask(boolean red, boolean green, boolean blue, boolean alpha) {
        // While isOculusLoaded() and isDepthColorWriteLocked() both report true, the mask is set
        // straight through GL rather than through RenderSystem.
        if (RenderPipelineCompat.isOculusLoaded()
                && RenderPipelineCompat.isDepthColorWriteLocked()) {
            GL11.glColorMask(red, green, blue, alpha);
        } else {
            RenderSystem.colorMask(red, green, blue, alpha);
        }
    }

    private static void setDepthMask(boolean enabled) {
        // Same rule as setColorMask, applied to the depth write mask.
        if (RenderPipelineCompat.isOculusLoaded()
                && RenderPipelineCompat.isDepthColorWriteLocked()) {
            GL11.glDepthMask(enabled);
        } else {
            RenderSystem.depthMask(enabled);
        }
    }

    /** Binds through GlStateManager when Oculus is loaded, directly otherwise. */
    private static void bindFramebuffer(int target, int framebuffer) {
        if (RenderPipelineCompat.isOculusLoaded()) {
            GlStateManager._glBindFramebuffer(target, framebuffer);
        } else {
            GL30.glBindFramebuffer(target, framebuffer);
        }
    }

    private static MultiBufferSource.BufferSource newMaskBuffer() {
        // Each buffer source is backed by its own new BufferBuilder of size 512, so mask geometry
        // is kept apart from other buffers.
        return MultiBufferSource.m_109898_(new BufferBuilder(512));
    }

    /**
     * GL state that the mask passes change, read straight from GL with glGet so it matches what is
     * really set, even after raw GL calls; restore writes it back.
     */
    private record RenderStateSnapshot(int drawFramebuffer, int readFramebuffer,
                                       boolean depthTest, int depthFunc,
                                       boolean depthMask, boolean stencilTest,
                                       int stencilWriteMask, int stencilFunc,
                                       int stencilRef, int stencilValueMask,
                                       int stencilFail, int stencilDepthFail,
                                       int stencilDepthPass, boolean blend,
                                       int blendSourceRgb, int blendDestinationRgb,
                                       int blendSourceAlpha, int blendDestinationAlpha,
                                       int blendEquationRgb, int blendEquationAlpha,
                                       boolean cull, boolean scissor,
                                       int scissorX, int scissorY,
                                       int scissorWidth, int scissorHeight,
                                       int viewportX, int viewportY,
                                       int viewportWidth, int viewportHeight,
                                       boolean colorR, boolean colorG,
                                       boolean colorB, boolean colorA,
                                       ShaderInstance shader) {
        static RenderStateSnapshot capture() {
            boolean red;
            boolean green;
            boolean blue;
            boolean alpha;
            int scissorX;
            int scissorY;
            int scissorWidth;
            int scissorHeight;
            int viewportX;
            int viewportY;
            int viewportWidth;
            int viewportHeight;
            // The color mask, scissor box and viewport each come back as four values, read into
            // MemoryStack buffers that are freed when the try block ends.
            try (MemoryStack stack = MemoryStack.stackPush()) {
                ByteBuffer colorMask = stack.malloc(4);
                // GL returns each color-mask flag as a byte, where nonzero means true.
                GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, colorMask);
                red = colorMask.get(0) != 0;
                green = colorMask.get(1) != 0;
                blue = colorMask.get(2) != 0;
                alpha = colorMask.get(3) != 0;

                IntBuffer scissorValues = stack.mallocInt(4);
                GL11.glGetIntegerv(GL11.GL_SCISSOR_BOX, scissorValues);
                scissorX = scissorValues.get(0);
                scissorY = scissorValues.get(1);
                scissorWidth = scissorValues.get(2);
                scissorHeight = scissorValues.get(3);

                IntBuffer viewportValues = stack.mallocInt(4);
                GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewportValues);
                viewportX = viewportValues.get(0);
                viewportY = viewportValues.get(1);
                viewportWidth = viewportValues.get(2);
                viewportHeight = viewportValues.get(3);
            }
            return new RenderStateSnapshot(
                    GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING),
                    GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING),
                    GL11.glIsEnabled(GL11.GL_DEPTH_TEST), GL11.glGetInteger(GL11.GL_DEPTH_FUNC),
                    GL11.glGetInteger(GL11.GL_DEPTH_WRITEMASK) != 0,
                    GL11.glIsEnabled(GL11.GL_STENCIL_TEST),
                    GL11.glGetInteger(GL11.GL_STENCIL_WRITEMASK),
                    GL11.glGetInteger(GL11.GL_STENCIL_FUNC),
                    GL11.glGetInteger(GL11.GL_STENCIL_REF),
                    GL11.glGetInteger(GL11.GL_STENCIL_VALUE_MASK),
                    GL11.glGetInteger(GL11.GL_STENCIL_FAIL),
                    GL11.glGetInteger(GL11.GL_STENCIL_PASS_DEPTH_FAIL),
                    GL11.glGetInteger(GL11.GL_STENCIL_PASS_DEPTH_PASS),
                    GL11.glIsEnabled(GL11.GL_BLEND),
                    GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB),
                    GL11.glGetInteger(GL14.GL_BLEND_DST_RGB),
                    GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA),
                    GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA),
                    GL11.glGetInteger(GL20.GL_BLEND_EQUATION_RGB),
                    GL11.glGetInteger(GL20.GL_BLEND_EQUATION_ALPHA),
                    GL11.glIsEnabled(GL11.GL_CULL_FACE),
                    GL11.glIsEnabled(GL11.GL_SCISSOR_TEST),
                    scissorX, scissorY, scissorWidth, scissorHeight,
                    viewportX, viewportY, viewportWidth, viewportHeight,
                    red, green, blue, alpha,
                    RenderSystem.getShader());
        }

        void restore() {
            // Restores in a fixed order: framebuffers, depth, stencil, blend, cull, scissor,
            // viewport, color mask and finally the shader.
            bindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawFramebuffer);
            bindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFramebuffer);
            if (depthTest) {
                RenderSystem.enableDepthTest();
            } else {
                RenderSystem.disableDepthTest();
            }
            RenderSystem.depthFunc(depthFunc);
            ThermalMaskPass.setDepthMask(depthMask);
            if (stencilTest) {
                GL11.glEnable(GL11.GL_STENCIL_TEST);
            } else {
                GL11.glDisable(GL11.GL_STENCIL_TEST);
            }
            RenderSystem.stencilMask(stencilWriteMask);
            RenderSystem.stencilFunc(stencilFunc, stencilRef, stencilValueMask);
            RenderSystem.stencilOp(stencilFail, stencilDepthFail, stencilDepthPass);
            // The blend function is written even when blending was off, so the exact factors are
            // in place whenever blending is enabled again.
            RenderSystem.blendFuncSeparate(blendSourceRgb, blendDestinationRgb,
                    blendSourceAlpha, blendDestinationAlpha);
            // An equation shared by RGB and alpha goes through RenderSystem; differing equations
            // need GL20's separate call.
            if (blendEquationRgb == blendEquationAlpha) {
                RenderSystem.blendEquation(blendEquationRgb);
            } else {
                GL20.glBlendEquationSeparate(blendEquationRgb,
                        blendEquationAlpha);
            }
            if (blend) {
                RenderSystem.enableBlend();
            } else {
                RenderSystem.disableBlend();
            }
            if (cull) {
                RenderSystem.enableCull();
            } else {
                RenderSystem.disableCull();
            }
            // The saved box is reapplied only when the scissor test was on; otherwise the test is
            // just disabled.
            if (scissor) {
                RenderSystem.enableScissor(scissorX, scissorY,
                        scissorWidth, scissorHeight);
            } else {
                RenderSystem.disableScissor();
            }
            RenderSystem.viewport(viewportX, viewportY,
                    viewportWidth, viewportHeight);
            ThermalMaskPass.setColorMask(colorR, colorG, colorB, colorA);
            // The shader captured earlier is set again through a supplier.
            RenderSystem.setShader(() -> shader);
        }
    }
}
