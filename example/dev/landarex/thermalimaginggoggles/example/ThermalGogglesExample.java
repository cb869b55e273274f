/*
 * Runs one scripted client session against the mod and prints what each stage yields: loading,
 * toggling without and then with the goggles, one rendered frame, the night vision renewal, taking
 * the goggles off and logging out. The mixin hooks are called by hand at the points where the game
 * would reach them. renderFrame and renderEntity therefore follow the game's draw order and call
 * ThermalMaskPass where the mixins inject. All stages share one Minecraft instance, one player and
 * the static ThermalClientState, so each stage depends on the ones before it. The stage 4 frame
 * goes through the thermal hooks only because stage 3 left thermal active.
 */
package dev.landarex.thermalimaginggoggles.example;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import dev.landarex.thermalimaginggoggles.client.KeyMappings;
import dev.landarex.thermalimaginggoggles.client.ThermalClientState;
import dev.landarex.thermalimaginggoggles.client.render.ThermalMaskPass;
import dev.landarex.thermalimaginggoggles.registry.ModItems;
import dev.landarex.thermalimaginggoggles.registry.ModSounds;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

/**
 * Plays the game's part for one session with the goggles, with the mod's mixins applied by hand at
 * their injection points, and prints what each step gives.
 */
public final class ThermalGogglesExample {
    /**
     * Packed light value passed to every entity draw, to the queued thermal capture and to the
     * arm, so all of them use the same light.
     */
    private static final int FULL_BRIGHT = 15728880;

    private ThermalGogglesExample() {}

    public static void main(String[] args) throws Exception {
        // The 320 by 240 window is what the frame is read back from; renderFrame's projection uses
        // the same 320/240 aspect ratio.
        Minecraft mc = new Minecraft(320, 240);
        // RenderStateShardMixin: after every render state setup
        RenderStateShard.afterSetupRenderState = ThermalMaskPass::applyCaptureRenderState;
        // Loading runs the mod's registrations, so ModItems.THERMAL_GOGGLES.get() below can only
        // be called after this line.
        ModLoader.loadMods();

        System.out.println("1. Loaded");
        Item goggles = ModItems.THERMAL_GOGGLES.get();
        System.out.println("   item: " + ForgeRegistries.ITEMS.getKey(goggles) + " (" + I18n.m_118938_(goggles.m_5524_()) + ")");
        // Both the thermal_imaging_sounds pair and the alias pair are listed;
        // ThermalClientStateTest checks that all four ids resolve to a playable sound.
        for (RegistryObject<?> sound : List.of(ModSounds.VISOR_ON, ModSounds.VISOR_OFF, ModSounds.VISOR_ON_ALIAS, ModSounds.VISOR_OFF_ALIAS)) {
            System.out.println("   sound: " + sound.getId());
        }
        // One line per key mapping in the options' array, which includes the toggle key once
        // ClientModEvents has registered it. glfwGetKeyName only consults the scancode 0 when the
        // key code is unknown, and it returns null for keys without a printable name.
        for (KeyMapping mapping : mc.f_91066_.f_92059_) {
            System.out.println("   controls: " + I18n.m_118938_(mapping.m_90860_()) + " = "
                    + GLFW.glfwGetKeyName(mapping.getKey().m_84873_(), 0) + " in " + I18n.m_118938_(mapping.m_90861_()));
        }

        System.out.println("2. In a world without goggles, G and a tick");
        LocalPlayer player = new LocalPlayer();
        // A level and a player are set before the first press, so the toggle fails only because
        // nothing is on the head; the test expects thermal off and an empty sound list here.
        mc.f_91073_ = new ClientLevel();
        mc.f_91074_ = player;
        pressToggleAndTick(mc);
        System.out.println("   thermal: " + ThermalClientState.isThermalActive() + ", played: " + mc.m_91106_().played());

        System.out.println("3. Goggles on the head, G and a tick");
        ItemStack stack = new ItemStack(goggles);
        // Putting the stack in the head slot is what lets the next press succeed: thermal turns
        // on, the on sound plays, the post chain is loaded and night vision is applied.
        player.m_8061_(EquipmentSlot.HEAD, stack);
        pressToggleAndTick(mc);
        // Read right after the tick that turned thermal on; the tests expect 260 ticks, ambient
        // true and icon false, as the labels below name the flags.
        MobEffectInstance nightVision = player.m_21124_(MobEffects.f_19611_);
        System.out.println("   thermal: " + ThermalClientState.isThermalActive() + ", played: " + mc.m_91106_().played());
        System.out.println("   post chain loaded: " + (mc.f_91063_.m_109149_() != null));
        System.out.println("   night vision: " + nightVision.m_19557_() + " ticks, ambient " + nightVision.m_19571_()
                + ", icon " + nightVision.m_19575_());
        // Built like ThermalGogglesModel.createBodyLayer, standing in for the model the game
        // passes for the head slot; the test expects a ThermalGogglesModel back, whose simple name
        // is printed.
        HumanoidModel<LivingEntity> armorLayerModel = new HumanoidModel<>(LayerDefinition.m_171565_(
                HumanoidModel.m_170681_(new CubeDeformation(1.0F), 0.0F), 64, 32).m_171564_());
        System.out.println("   armour model: " + IClientItemExtensions.of(stack)
                .getHumanoidArmorModel(player, stack, EquipmentSlot.HEAD, armorLayerModel).getClass().getSimpleName()
                + ", texture: " + goggles.getArmorTexture(stack, player, EquipmentSlot.HEAD, null));

        System.out.println("4. One frame");
        // Thermal is active at this point, so renderFrame queues both entities for capture and
        // lights the arm.
        renderFrame(mc, player);
        // The frame is read back only after renderFrame returns. The loops then count every pixel
        // that is exactly 0xFFFFFFFF, opaque white, which the print below reports as thermal.
        NativeImage frame = Screenshot.m_92279_(mc.m_91385_());
        int white = 0;
        for (int y = 0; y < frame.m_85084_(); y++) {
            for (int x = 0; x < frame.m_84982_(); x++) {
                white += frame.m_84985_(x, y) == 0xFFFFFFFF ? 1 : 0;
            }
        }
        // Written under target, relative to the working directory.
        Path file = Path.of("target", "thermal-frame.png");
        frame.m_85066_(file);
        System.out.println("   thermal white pixels: " + white + " of " + frame.m_84982_() * frame.m_85084_() + ", written to " + file);

        System.out.println("5. Ticks until night vision is renewed, then the goggles come off");
        // Counts ticks until the night vision duration goes up instead of down. The condition
        // holds on entry because the duration equals last. With the tests' numbers, the duration
        // falls from 260 to 221 over 39 ticks and is back at 260 on the 40th, so ticks ends at 40.
        int ticks = 0;
        int last = player.m_21124_(MobEffects.f_19611_).m_19557_();
        while (player.m_21124_(MobEffects.f_19611_).m_19557_() <= last) {
            last = player.m_21124_(MobEffects.f_19611_).m_19557_();
            mc.m_91398_();
            ticks++;
        }
        System.out.println("   renewed on tick " + ticks + ": "
                + player.m_21124_(MobEffects.f_19611_).m_19557_() + " ticks again");
        // Empties the head slot; the tests expect the next tick to turn thermal off and play the
        // off sound.
        player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        mc.m_91398_();
        System.out.println("   thermal: " + ThermalClientState.isThermalActive() + ", played: " + mc.m_91106_().played()
                + ", night vision: " + player.m_21124_(MobEffects.f_19611_));
        // Logging out resets the enabled flag; the test checks that this happens without a sound.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        System.out.println("   logged out: thermal enabled " + ThermalClientState.isEnabled());
    }

    /**
     * The key press and the following mc.m_91398_ call always come as a pair, here and in
     * TestClient; thermal state is only read after both.
     */
    private static void pressToggleAndTick(Minecraft mc) {
        KeyMapping.m_90835_(KeyMappings.TOGGLE_THERMAL.getKey());
        mc.m_91398_();
    }

    /** The level render and the first-person arm, as the game renders them with the mod's mixins applied. */
    private static void renderFrame(Minecraft mc, LocalPlayer player) {
        mc.m_91385_().m_83947_(true);
        GL11.glClearColor(0.35F, 0.55F, 0.85F, 1.0F);
        // Stencil is cleared along with colour and depth; the test shows the main target has
        // stencil enabled while thermal is on.
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT);
        // 70 degree vertical field of view, a 320/240 aspect ratio to match the window, near plane
        // 0.05 and far plane 100. The scene quads, between z -1 and -40, fall inside it.
        RenderSystem.setProjectionMatrix(new Matrix4f().perspective((float) Math.toRadians(70), 320 / 240F, 0.05F, 100F),
                VertexSorting.f_276633_);
        RenderSystem.applyModelViewMatrix();
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
        RenderSystem.depthMask(true);
        // The scene: grass and a stone wall that hides the zombie's legs
        BufferBuilder scene = Tesselator.m_85913_().m_85915_();
        // QUADS mode takes four vertices per quad() call, in format DefaultVertexFormat.f_85815_,
        // which has to accept the position and colour calls that quad() makes.
        scene.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        // Ground: y is -1.6 at both corners, so the quad lies flat from x -20 to 20 and from z -1
        // to -40, at the height where renderEntity puts the entities' feet.
        quad(scene, -20, -1.6F, -1, 20, -1.6F, -40, 70, 140, 60);
        // Wall: z is fixed at -4.5 and y runs from -1.6 to -0.9, a 0.7 high strip across x -3 to
        // -0.5. It stands in front of the zombie at x -1.8, z -6.
        quad(scene, -3, -1.6F, -4.5F, -0.5F, -0.9F, -4.5F, 120, 120, 120);
        // The terrain is drawn before any entity, so the depth buffer already holds the ground and
        // the wall when the entities and their captures are drawn.
        BufferUploader.m_231202_(scene.m_231175_());
        // Stage events are posted by hand in the order a frame reaches them, so a listener for
        // AFTER_SKY runs after the terrain and before the entities.
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_SKY));

        EntityType<LivingEntity> zombieType = new EntityType<>(new ResourceLocation("zombie"), 1.95F);
        EntityType<LivingEntity> villagerType = new EntityType<>(new ResourceLocation("villager"), 1.95F);
        // Renderers are registered in the dispatcher before renderEntity looks them up by entity
        // type; the three floats are each body's red, green and blue tint.
        mc.m_91290_().register(zombieType, new ModelRenderer(0.3F, 0.55F, 0.3F));
        mc.m_91290_().register(villagerType, new ModelRenderer(0.55F, 0.4F, 0.3F));
        LivingEntity villager = new LivingEntity(villagerType);
        // Only the villager gets a name, so of the two renderers only its renderer has a name tag
        // to draw after the body.
        villager.m_6593_(Component.m_237113_("Steve's villager"));
        // One buffer source is shared by both entities and the arm; m_109911_ is called on it
        // after the entities and again after the arm.
        MultiBufferSource.BufferSource buffers = MultiBufferSource.m_109898_(new BufferBuilder(256));
        // The zombie is drawn first, behind the wall at x -1.8, z -6; the villager stands in the
        // open at x 1.5, z -7.
        renderEntity(mc, new LivingEntity(zombieType), -1.8, -6, buffers);
        renderEntity(mc, villager, 1.5, -7, buffers);
        buffers.m_109911_();
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES));

        // GameRenderer.renderItemInHand clears depth, then PlayerRenderer.renderHand draws the arm
        RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);
        PoseStack hand = new PoseStack();
        // Places the arm below and to the right of the camera, in front of it along -z, tilts it
        // by -1.2 radians around X and mirrors Y, as ModelRenderer does for bodies.
        hand.m_85850_().m_252922_().translate(0.55F, -0.5F, -0.9F).rotateX(-1.2F).scale(1, -1, 1);
        var arm = new HumanoidModel<>(LayerDefinition.m_171565_(HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0), 64, 64)
                .m_171564_()).f_102811_;
        arm.f_104200_ = 0;
        // Drawn with the player's texture and a skin-like tint; the same texture goes to the
        // thermal capture below.
        arm.m_104306_(hand, buffers.m_6299_(RenderType.m_110473_(player.m_108560_())), FULL_BRIGHT, OverlayTexture.f_118083_,
                0.85F, 0.65F, 0.5F, 1.0F);
        buffers.m_109911_();
        // PlayerRendererMixin, at the return of renderHand
        if (ThermalClientState.isThermalActive()) {
            // beginFirstPersonMask comes before the capture, the same order PlayerRendererMixin
            // uses.
            ThermalMaskPass.beginFirstPersonMask();
            ThermalMaskPass.captureFirstPersonVisiblePixels(arm, hand, player.m_108560_());
        }
    }

    /** EntityRenderDispatcher.render: the translated pose, the EntityRenderDispatcherMixin hook, then the renderer. */
    private static void renderEntity(Minecraft mc, LivingEntity entity, double x, double z, MultiBufferSource buffers) {
        // The pose starts at identity, so the entity sits at (x, -1.6, z) in camera space, on the
        // ground quad.
        PoseStack poseStack = new PoseStack();
        poseStack.m_85836_();
        poseStack.m_85837_(x, -1.6, z);
        EntityRenderer<? super LivingEntity> renderer = mc.m_91290_().m_114382_(entity);
        // The capture is queued before the draw on the next line, with the same renderer, yaw 0,
        // partial tick 1 and pose, just as EntityRenderDispatcherMixin queues it.
        if (ThermalClientState.isThermalActive()) {
            ThermalMaskPass.queueVisiblePixels(entity, renderer, 0.0F, 1.0F, poseStack, FULL_BRIGHT);
        }
        renderer.m_7392_(entity, 0.0F, 1.0F, poseStack, buffers, FULL_BRIGHT);
        poseStack.m_85849_();
    }

    /**
     * Corners go (x0,y0,z0), (x1,y0,z0), (x1,y1,z1), (x0,y1,z1). When y0 equals y1 the quad lies
     * flat, and when z0 equals z1 it stands upright, as the ground and the wall show.
     */
    private static void quad(BufferBuilder builder, float x0, float y0, float z0, float x1, float y1, float z1,
            int red, int green, int blue) {
        builder.m_5483_(x0, y0, z0).m_6122_(red, green, blue, 255).m_5752_();
        builder.m_5483_(x1, y0, z0).m_6122_(red, green, blue, 255).m_5752_();
        builder.m_5483_(x1, y1, z1).m_6122_(red, green, blue, 255).m_5752_();
        builder.m_5483_(x0, y1, z1).m_6122_(red, green, blue, 255).m_5752_();
    }

    /** The game's part: a plain renderer that draws a humanoid model, then its name tag. */
    private static final class ModelRenderer extends EntityRenderer<LivingEntity> {
        /**
         * The same 64 by 64 humanoid mesh serves every entity this renderer draws; only the tint
         * differs.
         */
        private final HumanoidModel<LivingEntity> model = new HumanoidModel<>(LayerDefinition.m_171565_(
                HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0F), 64, 64).m_171564_());
        /**
         * At least three values are expected; indices 0 to 2 are read as red, green and blue.
         */
        private final float[] color;

        ModelRenderer(float... color) {
            this.color = color;
        }

        @Override
        public void m_7392_(LivingEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                MultiBufferSource buffers, int packedLight) {
            poseStack.m_85836_();
            // Lifts the pose 1.5 above the entity's feet and flips Y, so the model, whose parts
            // extend downward from its origin, stands upright on the ground.
            poseStack.m_85850_().m_252922_().translate(0, 1.5F, 0).scale(1, -1, 1);
            model.m_7695_(poseStack, buffers.m_6299_(RenderType.m_110473_(new ResourceLocation("textures/entity/mob.png"))),
                    packedLight, OverlayTexture.f_118083_, color[0], color[1], color[2], 1.0F);
            poseStack.m_85849_();
            // The base render runs after the pose is restored, so the name tag is placed from the
            // entity's own pose rather than the flipped model pose.
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
        }
    }
}
