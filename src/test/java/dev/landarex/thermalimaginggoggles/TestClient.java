package dev.landarex.thermalimaginggoggles;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexSorting;

import dev.landarex.thermalimaginggoggles.client.KeyMappings;
import dev.landarex.thermalimaginggoggles.client.ThermalClientState;
import dev.landarex.thermalimaginggoggles.client.render.ThermalMaskPass;
import dev.landarex.thermalimaginggoggles.registry.ModItems;

import java.nio.ByteBuffer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoader;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/** Plays the game's part in the tests: the client, the mod loaded, a player, input, ticks and frames. */
public final class TestClient {
    /**
     * The window is 64 pixels square. color() converts clip coordinates with this value.
     */
    public static final int SIZE = 64;
    public static final RenderType SOLID = RenderType.m_110473_(new ResourceLocation("textures/entity/test.png"));

    private TestClient() {}

    /**
     * Installs the render state hook, then loads mods, in the same order as the example. Call this
     * once per test class.
     */
    public static Minecraft start(String... otherMods) {
        Minecraft mc = new Minecraft(SIZE, SIZE);
        // RenderStateShardMixin: after every render state setup
        RenderStateShard.afterSetupRenderState = ThermalMaskPass::applyCaptureRenderState;
        ModLoader.loadMods(otherMods);
        return mc;
    }

    /** Logs out of the last world and into a new one with a fresh player; nothing played yet. */
    public static LocalPlayer newSession(Minecraft mc) {
        // Clears what a previous test may have left: thermal via LoggingOut, the renderer's post
        // chain, and the played sounds.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        mc.f_91063_.m_109086_();
        mc.m_91106_().played().clear();
        mc.f_91073_ = new ClientLevel();
        mc.f_91074_ = new LocalPlayer();
        return mc.f_91074_;
    }

    public static void wearGoggles(LocalPlayer player) {
        player.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.THERMAL_GOGGLES.get()));
    }

    public static void pressToggleAndTick(Minecraft mc) {
        KeyMapping.m_90835_(KeyMappings.TOGGLE_THERMAL.getKey());
        mc.m_91398_();
    }

    /** Clears the window to dark blue with identity matrices: positions are in clip space. */
    public static void beginFrame(Minecraft mc) {
        mc.m_91385_().m_83947_(true);
        GL11.glClearColor(0.0F, 0.0F, 0.5F, 1.0F);
        // A clear only writes bits its masks allow. Leaving depth or stencil writes off from an
        // earlier frame would keep old values.
        GL11.glDepthMask(true);
        GL11.glStencilMask(0xFF);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT);
        // Identity projection and model view mean vertex positions are clip coordinates, from -1
        // to 1 on each axis.
        RenderSystem.setProjectionMatrix(new Matrix4f(), VertexSorting.f_276633_);
        RenderSystem.applyModelViewMatrix();
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
    }

    /** EntityRenderDispatcher.render: the translated pose, the EntityRenderDispatcherMixin hook, then the renderer. */
    public static void renderEntity(Minecraft mc, LivingEntity entity, float x, float y, float z, MultiBufferSource buffers) {
        PoseStack poseStack = new PoseStack();
        // No push or pop is needed: the stack is fresh and discarded afterwards.
        poseStack.m_85837_(x, y, z);
        EntityRenderer<? super LivingEntity> renderer = mc.m_91290_().m_114382_(entity);
        if (ThermalClientState.isThermalActive()) {
            // Same packed light, yaw 0 and partial tick 1 as the render call, as in the
            // dispatcher.
            ThermalMaskPass.queueVisiblePixels(entity, renderer, 0.0F, 1.0F, poseStack, 15728880);
        }
        renderer.m_7392_(entity, 0.0F, 1.0F, poseStack, buffers, 15728880);
    }

    /** A grey square of the given size, its lower left corner at (x, y, z) under the pose. */
    public static void square(VertexConsumer consumer, Matrix4f pose, float x, float y, float z, float size) {
        // Corners run counter-clockwise seen from +z: lower left, lower right, upper right, upper
        // left.
        float[][] corners = {{x, y}, {x + size, y}, {x + size, y + size}, {x, y + size}};
        for (float[] corner : corners) {
            // Goes through the given pose, so the square follows the caller's transform. UV 0,0
            // samples one texel.
            consumer.m_252986_(pose, corner[0], corner[1], z).m_6122_(128, 128, 128, 255).m_7421_(0, 0).m_5752_();
        }
    }

    /** The window's colour at a clip-space point, as 0xRRGGBB. */
    public static int color(float x, float y) {
        // Four bytes for one RGBA pixel. Alpha is read but dropped.
        ByteBuffer pixel = BufferUtils.createByteBuffer(4);
        // Reads from the window's target, not from whatever target the last pass left bound.
        Minecraft.m_91087_().m_91385_().m_83947_(true);
        // Pixel = (clip + 1) / 2 * SIZE. With SIZE 64, 0 gives 32 and -1 gives 0. 1 gives 64, one
        // past the last pixel, so pass points below 1.
        GL11.glReadPixels((int) ((x + 1) / 2 * SIZE), (int) ((y + 1) / 2 * SIZE), 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixel);
        // & 0xFF undoes Java's sign extension of bytes above 127.
        return (pixel.get(0) & 0xFF) << 16 | (pixel.get(1) & 0xFF) << 8 | pixel.get(2) & 0xFF;
    }
}
