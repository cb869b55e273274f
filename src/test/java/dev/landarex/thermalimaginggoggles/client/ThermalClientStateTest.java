/*
 * Tests the client side of thermal vision through TestClient: load-time registrations, the toggle
 * key with its sounds and post chain, the mod's night vision and its renewal, the handling of
 * effects and post chains from elsewhere, and shutdown on logout. The client starts once for the
 * class. newSession gives each test a fresh player and an empty sound list, and resets thermal
 * through a logout, so tests do not see each other's state.
 */
package dev.landarex.thermalimaginggoggles.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.landarex.thermalimaginggoggles.TestClient;
import dev.landarex.thermalimaginggoggles.client.model.ThermalGogglesModel;
import dev.landarex.thermalimaginggoggles.item.ThermalGogglesItem;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ThermalClientStateTest {
    /**
     * These are the ids that played() records for the toggle sounds; the thermal_imaging_goggles
     * aliases are only checked to resolve at load.
     */
    private static final ResourceLocation VISOR_ON = new ResourceLocation("thermal_imaging_sounds:visor_on");
    private static final ResourceLocation VISOR_OFF = new ResourceLocation("thermal_imaging_sounds:visor_off");

    private static Minecraft mc;
    private LocalPlayer player;

    @BeforeAll
    static void start() {
        mc = TestClient.start();
    }

    @BeforeEach
    void newSession() {
        player = TestClient.newSession(mc);
    }

    private List<ResourceLocation> played() {
        return mc.m_91106_().played();
    }

    private MobEffectInstance nightVision() {
        return player.m_21124_(MobEffects.f_19611_);
    }

    private void ticks(int count) {
        for (int i = 0; i < count; i++) {
            mc.m_91398_();
        }
    }

    @Test
    void loadingRegistersItemSoundsKeyAndArmourModel() {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("thermal_imaging_goggles:thermal_imaging_goggles_helmet"));
        assertInstanceOf(ThermalGogglesItem.class, item);
        for (String id : List.of("thermal_imaging_sounds:visor_on", "thermal_imaging_sounds:visor_off",
                "thermal_imaging_goggles:visor_on", "thermal_imaging_goggles:visor_off")) {
            // Each id is resolved to its registered sound event and played; finding it last in
            // played() shows that the id resolves, in both namespaces.
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(id)), 1));
            assertEquals(new ResourceLocation(id), played().get(played().size() - 1));
        }
        assertTrue(Arrays.asList(mc.f_91066_.f_92059_).contains(KeyMappings.TOGGLE_THERMAL));

        ItemStack stack = new ItemStack(item);
        HumanoidModel<?> armorLayerModel = new HumanoidModel<>(LayerDefinition.m_171565_(
                HumanoidModel.m_170681_(new CubeDeformation(1.0F), 0.0F), 64, 32).m_171564_());
        // A part flag is cleared on the model passed in; finding it cleared on the returned
        // ThermalGogglesModel shows that part state is carried over from the game's model.
        armorLayerModel.f_102810_.f_104207_ = false;
        HumanoidModel<?> model = IClientItemExtensions.of(stack).getHumanoidArmorModel(player, stack, EquipmentSlot.HEAD, armorLayerModel);
        assertInstanceOf(ThermalGogglesModel.class, model);
        assertFalse(model.f_102810_.f_104207_);
        ResourceLocation texture = new ResourceLocation(item.getArmorTexture(stack, player, EquipmentSlot.HEAD, null));
        // The texture string parses as namespace:path, and the file has to exist under
        // assets/namespace/path on the test classpath.
        assertNotNull(getClass().getClassLoader().getResource("assets/" + texture.m_135827_() + "/" + texture.m_135815_()));
    }

    @Test
    void toggleNeedsGogglesAndSwitchesSoundAndPostChain() {
        TestClient.pressToggleAndTick(mc);
        assertFalse(ThermalClientState.isThermalActive());
        assertEquals(List.of(), played());

        TestClient.wearGoggles(player);
        TestClient.pressToggleAndTick(mc);
        assertTrue(ThermalClientState.isThermalActive());
        assertEquals(List.of(VISOR_ON), played());
        assertNotNull(mc.f_91063_.m_109149_());
        assertTrue(mc.m_91385_().isStencilEnabled());

        TestClient.pressToggleAndTick(mc);
        assertFalse(ThermalClientState.isEnabled());
        assertEquals(List.of(VISOR_ON, VISOR_OFF), played());
        assertNull(mc.f_91063_.m_109149_());

        // Thermal is turned on again and then the head slot is emptied; one tick is enough for
        // thermal to switch off and play the off sound, giving the four sounds below.
        TestClient.pressToggleAndTick(mc);
        player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        mc.m_91398_();
        assertFalse(ThermalClientState.isEnabled());
        assertEquals(List.of(VISOR_ON, VISOR_OFF, VISOR_ON, VISOR_OFF), played());
    }

    @Test
    void nightVisionIsAppliedRenewedAndRemovedWithThermal() {
        TestClient.wearGoggles(player);
        TestClient.pressToggleAndTick(mc);
        MobEffectInstance ours = nightVision();
        assertEquals(260, ours.m_19557_());
        assertTrue(ours.m_19571_());
        assertFalse(ours.m_19572_());
        assertFalse(ours.m_19575_());

        // Worked numbers: 260 minus 39 ticks is 221. On the 40th tick, where 220 was due, the same
        // instance is back at 260, so the effect is renewed in place and not replaced.
        ticks(39);
        assertEquals(221, ours.m_19557_());
        ticks(1);
        assertSame(ours, nightVision());
        assertEquals(260, ours.m_19557_());

        TestClient.pressToggleAndTick(mc);
        assertNull(nightVision());
    }

    @Test
    void nightVisionFromOtherSourcesIsLeftAlone() {
        // A non-ambient effect of 100 ticks that exists before thermal turns on stays in place.
        // The toggle adds nothing over it, it only counts down to 99 on the toggle's tick, and
        // turning thermal off leaves it.
        MobEffectInstance own = new MobEffectInstance(MobEffects.f_19611_, 100, 0, false, true, true);
        player.m_7292_(own);
        TestClient.wearGoggles(player);
        TestClient.pressToggleAndTick(mc);
        assertSame(own, nightVision());
        assertEquals(99, own.m_19557_());
        TestClient.pressToggleAndTick(mc);
        assertSame(own, nightVision());

        player.m_21195_(MobEffects.f_19611_);
        TestClient.pressToggleAndTick(mc);
        // With thermal on again, an ambient effect is added through m_147215_ with a null source.
        // 60 ticks later it is still the current instance, and turning thermal off keeps it, so
        // being ambient alone does not make an effect count as the mod's.
        MobEffectInstance beacon = new MobEffectInstance(MobEffects.f_19611_, 100, 0, true, true, true);
        player.m_147215_(beacon, null);
        ticks(60);
        assertSame(beacon, nightVision());
        TestClient.pressToggleAndTick(mc);
        assertSame(beacon, nightVision());
    }

    @Test
    void droppedPostChainIsReloadedAndForeignOneLeftAlone() {
        TestClient.wearGoggles(player);
        TestClient.pressToggleAndTick(mc);
        // With thermal on, a post chain cleared by m_109086_ is loaded again on the next tick.
        mc.f_91063_.m_109086_();
        mc.m_91398_();
        assertNotNull(mc.f_91063_.m_109149_());

        // Loading the same thermal.json by hand gives a chain the mod did not create. The identity
        // checks show it is neither replaced on a tick nor cleared on toggle, so the mod goes by
        // the instance it loaded rather than by the path.
        mc.f_91063_.m_109128_(new ResourceLocation("thermal_imaging_goggles:shaders/post/thermal.json"));
        PostChain foreign = mc.f_91063_.m_109149_();
        mc.m_91398_();
        assertSame(foreign, mc.f_91063_.m_109149_());
        TestClient.pressToggleAndTick(mc);
        assertSame(foreign, mc.f_91063_.m_109149_());
    }

    @Test
    void leavingTheWorldTurnsThermalOffWithoutSound() {
        TestClient.wearGoggles(player);
        TestClient.pressToggleAndTick(mc);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertFalse(ThermalClientState.isEnabled());

        // The goggles are still worn, so the press turns thermal on again after the logout.
        TestClient.pressToggleAndTick(mc);
        assertTrue(ThermalClientState.isEnabled());
        // A tick with no player also disables thermal, again silently, so the only sounds are the
        // two on sounds from the presses.
        mc.f_91074_ = null;
        mc.m_91398_();
        assertFalse(ThermalClientState.isEnabled());
        assertEquals(List.of(VISOR_ON, VISOR_ON), played());
    }
}
