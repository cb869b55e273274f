/*
 * Decides, for each entity render layer, whether the thermal view captures it, by matching the
 * layer's runtime class against a fixed list of vanilla layer types. A match by inheritance
 * counts, so subclasses are skipped as well. The first answer for each concrete class is stored in
 * a concurrent map, so the list is scanned at most once per class instead of on every call.
 */
package dev.landarex.thermalimaginggoggles.client.render;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.entity.layers.CapeLayer;
import net.minecraft.client.renderer.entity.layers.CarriedBlockLayer;
import net.minecraft.client.renderer.entity.layers.CatCollarLayer;
import net.minecraft.client.renderer.entity.layers.CrossedArmsItemLayer;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.layers.DolphinCarryingItemLayer;
import net.minecraft.client.renderer.entity.layers.ElytraLayer;
import net.minecraft.client.renderer.entity.layers.EnergySwirlLayer;
import net.minecraft.client.renderer.entity.layers.FoxHeldItemLayer;
import net.minecraft.client.renderer.entity.layers.HorseArmorLayer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.IronGolemFlowerLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.LlamaDecorLayer;
import net.minecraft.client.renderer.entity.layers.PandaHoldsItemLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.layers.SaddleLayer;
import net.minecraft.client.renderer.entity.layers.SnowGolemHeadLayer;
import net.minecraft.client.renderer.entity.layers.SpinAttackEffectLayer;
import net.minecraft.client.renderer.entity.layers.StuckInBodyLayer;
import net.minecraft.client.renderer.entity.layers.WolfCollarLayer;

/**
 * Decides which render layers are captured for the thermal view. Armour, held and carried items,
 * head items, saddles, decor, capes, collars, elytra, stuck projectiles and effect layers are excluded;
 * results are cached per layer class.
 */
public final class ThermalLayerPolicy {
    /**
     * Entries are matched with isAssignableFrom, so a layer class that extends one of these types,
     * for example a subclass of HumanoidArmorLayer, is also skipped.
     */
    private static final List<Class<?>> NON_THERMAL_LAYER_FAMILIES = List.of(
            HumanoidArmorLayer.class,
            HorseArmorLayer.class,
            ElytraLayer.class,
            ItemInHandLayer.class,
            CrossedArmsItemLayer.class,
            CustomHeadLayer.class,
            SaddleLayer.class,
            LlamaDecorLayer.class,
            CapeLayer.class,
            CatCollarLayer.class,
            WolfCollarLayer.class,
            CarriedBlockLayer.class,
            DolphinCarryingItemLayer.class,
            FoxHeldItemLayer.class,
            PandaHoldsItemLayer.class,
            IronGolemFlowerLayer.class,
            SnowGolemHeadLayer.class,
            StuckInBodyLayer.class,
            EnergySwirlLayer.class,
            SpinAttackEffectLayer.class
    );

    /**
     * The key is the layer's runtime class, so all instances of one class share a single cached
     * answer. The concurrent map lets lookups run from any thread without extra locking.
     */
    private static final Map<Class<?>, Boolean> CAPTURE_BY_LAYER_CLASS = new ConcurrentHashMap<>();

    private ThermalLayerPolicy() {
    }

    /**
     * A null layer throws NullPointerException at getClass. computeIfAbsent stores the result of
     * shouldCaptureClass the first time a class is seen.
     */
    public static boolean shouldCapture(RenderLayer<?, ?> layer) {
        return CAPTURE_BY_LAYER_CLASS.computeIfAbsent(layer.getClass(), ThermalLayerPolicy::shouldCaptureClass);
    }

    /**
     * Returns false on the first family the class is assignable to, so the list order does not
     * change the result, and true only when no family matches.
     */
    private static boolean shouldCaptureClass(Class<?> layerClass) {
        for (Class<?> family : NON_THERMAL_LAYER_FAMILIES) {
            if (family.isAssignableFrom(layerClass)) {
                return false;
            }
        }
        return true;
    }
}
