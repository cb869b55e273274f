/*
 * Tests the thermal mask pass running alongside a shader pack, in a test client started with
 * Oculus. Setup registers a zombie whose renderer draws a small square and, only while the mask
 * pass is capturing, records the Iris entity id it sees. Before each test, thermal vision is
 * switched on, a shader pack is reported in use and the frame is opened at AFTER_SKY. A zombie
 * that is rendered and flushed is picked up at AFTER_BLOCK_ENTITIES and drawn into a separate mask
 * at the translucent boundary. It only shows on screen once colorAfterPost composites that mask.
 */
package dev.landarex.thermalimaginggoggles.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.landarex.thermalimaginggoggles.TestClient;
import dev.landarex.thermalimaginggoggles.client.ThermalClientState;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.irisshaders.iris.api.v0.IrisApi;
import net.irisshaders.iris.shaderpack.materialmap.NamespacedId;
import net.irisshaders.iris.shaderpack.materialmap.WorldRenderingSettings;
import net.irisshaders.iris.uniforms.CapturedRenderingState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** With Oculus loaded, in a JVM of its own. */
class OculusCompatTest {
    private static final int WHITE = 0xFFFFFF;
    /**
     * The zombie's square sampled with no mask over it. WHITE is the same pixel once the mask is
     * composited, and 0x000080 is bare background.
     */
    private static final int GREY = 0x808080;

    private static Minecraft mc;
    private static EntityType<LivingEntity> zombie;
    /**
     * Static because the renderer built in the static start method writes it. It holds the entity
     * id seen during the last capture replay.
     */
    private static int shaderEntityIdInReplay;
    private final MultiBufferSource.BufferSource buffers = MultiBufferSource.m_109898_(null);

    @BeforeAll
    static void start() {
        mc = TestClient.start("oculus");
        // The bare path "zombie" takes the default minecraft namespace, so this type matches the
        // minecraft:zombie key in the Iris entity map set below.
        zombie = new EntityType<>(new ResourceLocation("zombie"), 0.5F);
        mc.m_91290_().register(zombie, new EntityRenderer<>() {
            @Override
            public void m_7392_(LivingEntity entity, float yaw, float partialTick, PoseStack poseStack,
                    MultiBufferSource buffers, int light) {
                if (ThermalMaskPass.isCapturing()) {
                    shaderEntityIdInReplay = CapturedRenderingState.INSTANCE.getCurrentRenderedEntity();
                }
                // The square spans x -0.25 to 0.25 and y 0 to 0.5 from the entity origin, so the
                // probe at (0, 0.25) lands in its middle.
                TestClient.square(buffers.m_6299_(TestClient.SOLID), poseStack.m_85850_().m_252922_(), -0.25F, 0, 0, 0.5F);
            }
        });
        Object2IntOpenHashMap<NamespacedId> entityIds = new Object2IntOpenHashMap<>();
        entityIds.put(new NamespacedId("minecraft:zombie"), 42);
        // The first test expects the renderer to see 42 during replay, which is the value this map
        // gives minecraft:zombie.
        WorldRenderingSettings.INSTANCE.setEntityIds(entityIds);
    }

    @BeforeEach
    void thermalOnWithShaderPack() {
        TestClient.wearGoggles(TestClient.newSession(mc));
        TestClient.pressToggleAndTick(mc);
        IrisApi.getInstance().shaderPackInUse = true;
        IrisApi.getInstance().renderingShadowPass = false;
        // Set before any rendering so the first test can check that the replay puts the current
        // entity back to 7 afterwards.
        CapturedRenderingState.INSTANCE.setCurrentEntity(7);
        TestClient.beginFrame(mc);
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_SKY));
    }

    private void renderZombie() {
        TestClient.renderEntity(mc, new LivingEntity(zombie), 0, 0, 0, buffers);
        // Flushing draws the square into the target before AFTER_BLOCK_ENTITIES is posted. With a
        // shader pack in use, that event alone leaves the screen grey, as the first test shows.
        buffers.m_109911_();
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES));
    }

    /** OculusLevelRendererMixin, at the translucent boundary after the entity buffers are flushed. */
    private static void translucentBoundary() {
        // Same guard as the mixin: with Oculus not loaded or thermal off, the boundary does
        // nothing.
        if (RenderPipelineCompat.isOculusLoaded() && ThermalClientState.isThermalActive()) {
            ThermalMaskPass.flushAfterOculusEntityBuffers();
        }
    }

    /** GameRendererMixin, after the post chain is processed. */
    private static int colorAfterPost() {
        ThermalMaskPass.compositeShaderPackMaskAfterPost();
        return TestClient.color(0, 0.25F);
    }

    @Test
    void shaderPackMaskIsCapturedPrivatelyAndCompositedAfterPost() {
        renderZombie();
        translucentBoundary();
        // After the boundary the main target is still grey, so the flushed mask went somewhere
        // other than the screen.
        assertEquals(GREY, TestClient.color(0, 0.25F));
        // During replay the renderer saw the zombie's mapped id 42, and afterwards the Iris state
        // is back to the 7 set before each test.
        assertEquals(42, shaderEntityIdInReplay);
        assertEquals(7, CapturedRenderingState.INSTANCE.getCurrentRenderedEntity());
        assertEquals(WHITE, colorAfterPost());
        // Compositing lights only the mask's pixels, so a point off the square keeps the
        // background colour.
        assertEquals(0x000080, TestClient.color(0.6F, 0.6F));
    }

    @Test
    void shadowPassQueuesAndFlushesNothing() {
        // First half: a zombie rendered during the shadow pass is not queued, so a later boundary
        // outside the shadow pass has nothing to draw.
        IrisApi.getInstance().renderingShadowPass = true;
        renderZombie();
        IrisApi.getInstance().renderingShadowPass = false;
        translucentBoundary();
        assertEquals(GREY, colorAfterPost());

        renderZombie();
        // Second half: a boundary reached during the shadow pass draws nothing but keeps the
        // queue, which the next boundary outside it flushes to white.
        IrisApi.getInstance().renderingShadowPass = true;
        translucentBoundary();
        IrisApi.getInstance().renderingShadowPass = false;
        assertEquals(GREY, colorAfterPost());
        translucentBoundary();
        assertEquals(WHITE, colorAfterPost());
    }

    @Test
    void viewportNotMatchingTheDepthTextureDropsTheQueueWithAWarning() {
        renderZombie();
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Stderr is captured to read the warning; the finally block restores it and the full
        // viewport, so the other tests start from a matching size.
        System.setErr(new PrintStream(log, true));
        try {
            // Half the width, so the viewport no longer matches the depth texture.
            RenderSystem.viewport(0, 0, TestClient.SIZE / 2, TestClient.SIZE);
            translucentBoundary();
        } finally {
            System.setErr(err);
            RenderSystem.viewport(0, 0, TestClient.SIZE, TestClient.SIZE);
        }
        assertTrue(log.toString().contains("viewport does not exactly match"), log::toString);
        // The dropped queue leaves nothing for a second boundary, so the composite stays grey.
        translucentBoundary();
        assertEquals(GREY, colorAfterPost());
    }

    @Test
    void withoutShaderPackTheBoundaryPaintsTheMainTarget() {
        // Without a shader pack the boundary draws straight into the main target: grey before it,
        // white right after it, with no composite step.
        IrisApi.getInstance().shaderPackInUse = false;
        renderZombie();
        assertEquals(GREY, TestClient.color(0, 0.25F));
        translucentBoundary();
        assertEquals(WHITE, TestClient.color(0, 0.25F));
    }
}
