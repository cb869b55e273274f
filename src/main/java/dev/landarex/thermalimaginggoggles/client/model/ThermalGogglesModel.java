/*
 * Defines the goggles' armour model as a plain humanoid model, together with the layer id and the
 * mesh that ClientModEvents registers for it. createBodyLayer builds the humanoid mesh inflated by
 * 1.0 on a 64 by 32 texture, and the constructor takes the part tree baked from that mesh.
 */
package dev.landarex.thermalimaginggoggles.client.model;

import dev.landarex.thermalimaginggoggles.ThermalImagingGoggles;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.world.entity.LivingEntity;

/** The goggles' armour model: the humanoid mesh grown slightly so it sits over the head. */
public class ThermalGogglesModel<T extends LivingEntity> extends HumanoidModel<T> {
    /**
     * Layer id in the mod's namespace with the layer name main; the root passed to the constructor
     * has to be baked from this same location.
     */
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(ThermalImagingGoggles.id("thermal_goggles"), "main");

    public ThermalGogglesModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.m_171565_(HumanoidModel.m_170681_(new CubeDeformation(1.0F), 0.0F), 64, 32);
    }
}
