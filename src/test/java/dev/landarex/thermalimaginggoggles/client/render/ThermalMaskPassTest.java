/*
 * Tests the thermal mask pass on a client without Oculus. Each test starts a new session with
 * goggles worn, thermal toggled on and a frame opened at AFTER_SKY. Entities drawn with the shared
 * buffers and flushed are turned into a white mask over their visible pixels when
 * AFTER_BLOCK_ENTITIES is posted; unmasked entity squares read 0x808080 and empty screen reads the
 * background. Single-pixel probes check occlusion by nearer geometry, skipped name tags, removed
 * entities, failing renderers and layers excluded by ThermalLayerPolicy. They also check the
 * first-person paths, which paint the mask at once instead of waiting for the stage event.
 */
package dev.landarex.thermalimaginggoggles.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.landarex.thermalimaginggoggles.TestClient;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.CapeLayer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;

import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ThermalMaskPassTest {
    private static final int WHITE = 0xFFFFFF;
    /**
     * Colour read where nothing was drawn.
     */
    private static final int BACKGROUND = 0x000080;

    private static Minecraft mc;
    private static LocalPlayer player;
    /**
     * Flushed with m_109911_ after each batch so the geometry is on screen before the stage event
     * is posted.
     */
    private final MultiBufferSource.BufferSource buffers = MultiBufferSource.m_109898_(null);

    /** A plain renderer: a 0.5 square body from its origin up, then the name tag; can fail in every capture. */
    private static final class SquareRenderer extends EntityRenderer<LivingEntity> {
        private final boolean failsInCapture;
        /**
         * Counts capture attempts that threw; the failing-renderer test expects it to stay at 1
         * across two frames.
         */
        private int captures;

        SquareRenderer(boolean failsInCapture) {
            this.failsInCapture = failsInCapture;
        }

        @Override
        public void m_7392_(LivingEntity entity, float yaw, float partialTick, PoseStack poseStack,
                MultiBufferSource buffers, int light) {
            // Failing only during capture lets the normal draw still put the grey square on
            // screen, so only the mask replay meets the exception.
            if (ThermalMaskPass.isCapturing() && failsInCapture) {
                captures++;
                throw new IllegalStateException("renderer failed");
            }
            TestClient.square(buffers.m_6299_(TestClient.SOLID), poseStack.m_85850_().m_252922_(), -0.25F, 0, 0, 0.5F);
            super.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
        }
    }

    private static EntityType<LivingEntity> type(String id, EntityRenderer<LivingEntity> renderer) {
        EntityType<LivingEntity> type = new EntityType<>(new ResourceLocation(id), 0.5F);
        // Each test registers its own id, so renderers from different tests never share a type.
        mc.m_91290_().register(type, renderer);
        return type;
    }

    private static ModelPart arm() {
        // Bakes a 64 by 64 humanoid mesh with no cube deformation and returns one of its parts for
        // the first-person capture.
        return new HumanoidModel<>(LayerDefinition.m_171565_(HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0), 64, 64)
                .m_171564_()).f_102811_;
    }

    private static void stage(RenderLevelStageEvent.Stage stage) {
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage));
    }

    @BeforeAll
    static void start() {
        mc = TestClient.start();
        // Before thermal vision first turns on there is no stencil, so nothing is captured
        player = TestClient.newSession(mc);
        // Both capture paths report false here; the first-person test later sees the same calls
        // return true once thermal vision is on.
        assertFalse(ThermalMaskPass.captureFirstPersonVisiblePixels(arm(), new PoseStack(), player.m_108560_()));
        assertFalse(ThermalMaskPass.captureBufferedFirstPersonGeometry(ThermalMaskPass.newExternalCaptureBuffer()));
    }

    @BeforeEach
    void thermalOn() {
        // A fresh session per test, before goggles go on and the toggle is pressed, so one test's
        // player does not carry into the next.
        player = TestClient.newSession(mc);
        TestClient.wearGoggles(player);
        TestClient.pressToggleAndTick(mc);
        TestClient.beginFrame(mc);
        stage(RenderLevelStageEvent.Stage.AFTER_SKY);
    }

    @Test
    void queuedEntityLightsOnlyItsVisiblePixelsAndNotItsNameTag() {
        LivingEntity named = new LivingEntity(type("named", new SquareRenderer(false)));
        named.m_6593_(Component.m_237113_("Named"));
        // The entity's square spans x -0.75 to -0.25 and y -0.5 to 0, with the name tag drawn
        // above it.
        TestClient.renderEntity(mc, named, -0.5F, -0.5F, 0, buffers);
        buffers.m_109911_();
        // a wall in front of the lower half of the entity
        TestClient.square(buffers.m_6299_(TestClient.SOLID), new Matrix4f(), -0.8F, -0.8F, -0.5F, 0.55F);
        buffers.m_109911_();
        stage(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES);

        // The wall covers y -0.8 to -0.25, so the probe at y -0.1 sees the entity and lights
        // white, while the one at y -0.4 sees the wall and stays grey.
        assertEquals(WHITE, TestClient.color(-0.5F, -0.1F));
        assertEquals(0x808080, TestClient.color(-0.5F, -0.4F));
        // At y 0.4 the name tag keeps its own 0x404040 instead of turning white.
        assertEquals(0x404040, TestClient.color(-0.5F, 0.4F));
        // Right of the entity, the background is untouched.
        assertEquals(BACKGROUND, TestClient.color(0.5F, -0.1F));
    }

    @Test
    void removedEntitiesAndFailingRenderersAreSkippedWhileTheFrameCompletes() {
        SquareRenderer failing = new SquareRenderer(true);
        LivingEntity broken = new LivingEntity(type("broken", failing));
        LivingEntity removed = new LivingEntity(type("removed", new SquareRenderer(false)));
        LivingEntity healthy = new LivingEntity(type("healthy", new SquareRenderer(false)));
        // Broken at x -0.75 to -0.25, removed at x 0.25 to 0.75 below the origin, and healthy at y
        // 0.2 to 0.7, drawn last.
        TestClient.renderEntity(mc, broken, -0.5F, -0.5F, 0, buffers);
        TestClient.renderEntity(mc, removed, 0.5F, -0.5F, 0, buffers);
        TestClient.renderEntity(mc, healthy, 0.5F, 0.2F, 0, buffers);
        buffers.m_109911_();
        // Removed after it was drawn but before AFTER_BLOCK_ENTITIES, so it is seen while
        // rendering but must be skipped when the mask is built.
        removed.m_146870_();
        stage(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES);
        // Neither the failing nor the removed entity leaves white at its centre, while the healthy
        // one still lights at y 0.45, so one failure does not end the frame's mask.
        assertNotEquals(WHITE, TestClient.color(-0.5F, -0.25F));
        assertNotEquals(WHITE, TestClient.color(0.5F, -0.25F));
        assertEquals(WHITE, TestClient.color(0.5F, 0.45F));

        // A second frame with the same broken entity. The count staying at 1 shows its renderer is
        // not run in capture again after it failed.
        stage(RenderLevelStageEvent.Stage.AFTER_SKY);
        TestClient.renderEntity(mc, broken, -0.5F, -0.5F, 0, buffers);
        buffers.m_109911_();
        stage(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES);
        assertEquals(1, failing.captures);
    }

    @Test
    void withThermalOffTheStageEventsChangeNothing() {
        TestClient.renderEntity(mc, new LivingEntity(type("unseen", new SquareRenderer(false))), 0, 0, 0, buffers);
        buffers.m_109911_();
        // Thermal is switched off after the entity was drawn and before the stage event, so the
        // event must leave the grey square as it is.
        TestClient.pressToggleAndTick(mc);
        stage(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES);
        assertEquals(0x808080, TestClient.color(0, 0.25F));
    }

    @Test
    void livingRendererLightsTheBodyAndKeptLayersOnly() {
        // A plain layer, which the policy lets into the mask; it draws x 0 to 0.3, y 0 to 0.3.
        RenderLayer<LivingEntity, EntityModel<LivingEntity>> kept = new RenderLayer<>() {
            @Override
            public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light, LivingEntity entity,
                    float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
                TestClient.square(buffers.m_6299_(TestClient.SOLID), poseStack.m_85850_().m_252922_(), 0, 0, 0, 0.3F);
            }
        };
        // An armour layer drawn at y -0.4 to -0.1; the probe there stays grey, so the policy
        // leaves it out.
        RenderLayer<LivingEntity, EntityModel<LivingEntity>> armour = new HumanoidArmorLayer<>() {
            @Override
            public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light, LivingEntity entity,
                    float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
                TestClient.square(buffers.m_6299_(TestClient.SOLID), poseStack.m_85850_().m_252922_(), 0, -0.4F, 0, 0.3F);
            }
        };
        // Capes are refused by the policy; this one is never drawn.
        assertFalse(ThermalLayerPolicy.shouldCapture(new CapeLayer<>() {
            @Override
            public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light, net.minecraft.world.entity.Entity entity,
                    float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            }
        }));
        // LivingEntityRenderer.render as LivingEntityRendererMixin changes it
        LivingEntityRenderer<LivingEntity, EntityModel<LivingEntity>> renderer = new LivingEntityRenderer<>() {
            @Override
            public void m_7392_(LivingEntity entity, float yaw, float partialTick, PoseStack poseStack,
                    MultiBufferSource buffers, int light) {
                Matrix4f pose = poseStack.m_85850_().m_252922_();
                // Drawn outside the capture bracket, so this square at y 0.4 to 0.7 must stay
                // grey.
                TestClient.square(buffers.m_6299_(TestClient.SOLID), pose, -0.4F, 0.4F, 0, 0.3F);
                // Only geometry between beginLivingBodyCapture and endLivingBodyCapture goes into
                // the mask; here that is the body square at y 0 to 0.3.
                ThermalMaskPass.beginLivingBodyCapture();
                TestClient.square(buffers.m_6299_(TestClient.SOLID), pose, -0.4F, 0, 0, 0.3F);
                ThermalMaskPass.endLivingBodyCapture();
                for (RenderLayer<LivingEntity, EntityModel<LivingEntity>> layer : java.util.List.of(kept, armour)) {
                    // Each layer is bracketed only when the policy accepts it, so a refused layer
                    // still draws but adds nothing to the mask.
                    boolean thermal = ThermalLayerPolicy.shouldCapture(layer);
                    if (thermal) {
                        ThermalMaskPass.beginLivingBodyCapture();
                    }
                    layer.m_6494_(poseStack, buffers, light, entity, 0, 0, partialTick, 0, 0, 0);
                    if (thermal) {
                        ThermalMaskPass.endLivingBodyCapture();
                    }
                }
            }
        };
        TestClient.renderEntity(mc, new LivingEntity(type("living", renderer)), 0, 0, 0, buffers);
        buffers.m_109911_();
        stage(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES);
        // The body at (-0.25, 0.15) and the kept layer at (0.15, 0.15) light white; the uncaptured
        // square and the armour stay 0x808080.
        assertEquals(WHITE, TestClient.color(-0.25F, 0.15F));
        assertEquals(WHITE, TestClient.color(0.15F, 0.15F));
        assertEquals(0x808080, TestClient.color(-0.25F, 0.55F));
        assertEquals(0x808080, TestClient.color(0.15F, -0.25F));
    }

    @Test
    void firstPersonArmAndBufferedHandsLight() {
        // PlayerRendererMixin, at the return of PlayerRenderer.renderHand
        ModelPart arm = arm();
        PoseStack hand = new PoseStack();
        // Opens the first-person mask. The arm capture below then paints the mask right away, with
        // no stage event posted.
        ThermalMaskPass.beginFirstPersonMask();
        assertTrue(ThermalMaskPass.captureFirstPersonVisiblePixels(arm, hand, player.m_108560_()));
        assertEquals(WHITE, TestClient.color(-0.4F, 0.3F));
        // The arm lights only its own pixels; (0.5, 0.5) is still background until the hands are
        // captured.
        assertEquals(BACKGROUND, TestClient.color(0.5F, 0.5F));

        // PointBlankGunHandsMixin: the hands re-rendered into a private buffer, then handed over
        MultiBufferSource.BufferSource hands = ThermalMaskPass.newExternalCaptureBuffer();
        TestClient.square(hands.m_6299_(TestClient.SOLID), new Matrix4f(), 0.4F, 0.4F, 0, 0.3F);
        // The private buffer's square covers x 0.4 to 0.7 and y 0.4 to 0.7, so (0.5, 0.5) turns
        // white once the buffer is handed over.
        assertTrue(ThermalMaskPass.captureBufferedFirstPersonGeometry(hands));
        assertEquals(WHITE, TestClient.color(0.5F, 0.5F));
    }

    @Test
    void withoutOculusTheCompatAnswersFalseOrNull() {
        // Both Iris flags are true, yet every answer below is false, so the compat ignores them
        // when Oculus is not loaded.
        IrisApi.getInstance().shaderPackInUse = true;
        IrisApi.getInstance().renderingShadowPass = true;
        assertFalse(RenderPipelineCompat.isOculusLoaded());
        assertFalse(RenderPipelineCompat.isShaderPackInUse());
        assertFalse(RenderPipelineCompat.isRenderingShadowPass());
        assertFalse(RenderPipelineCompat.isDepthColorWriteLocked());
        assertNull(RenderPipelineCompat.getLiveWorldDepthTexture());
        // With no Oculus, the replay hands back the caller's buffer source itself.
        assertSame(buffers, RenderPipelineCompat.beginEntityReplay(player, buffers).bufferSource());
    }
}
