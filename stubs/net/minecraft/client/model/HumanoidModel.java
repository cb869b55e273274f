// Stand-in for Minecraft's HumanoidModel: head, hat, body, arms and legs.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart f_102808_;
    public final ModelPart f_102809_;
    public final ModelPart f_102810_;
    public final ModelPart f_102811_;
    public final ModelPart f_102812_;
    public final ModelPart f_102813_;
    public final ModelPart f_102814_;

    public HumanoidModel(ModelPart root) {
        f_102808_ = root.m_171324_("head");
        f_102809_ = root.m_171324_("hat");
        f_102810_ = root.m_171324_("body");
        f_102811_ = root.m_171324_("right_arm");
        f_102812_ = root.m_171324_("left_arm");
        f_102813_ = root.m_171324_("right_leg");
        f_102814_ = root.m_171324_("left_leg");
    }

    /** The humanoid mesh, grown by the deformation and moved down by yOffset. */
    public static MeshDefinition m_170681_(CubeDeformation deformation, float yOffset) {
        CubeDeformation hat = new CubeDeformation(deformation.grow() + 0.5F);
        return new MeshDefinition()
                .addBox("head", 0, yOffset, 0, -4, -8, -4, 8, 8, 8, deformation)
                .addBox("hat", 0, yOffset, 0, -4, -8, -4, 8, 8, 8, hat)
                .addBox("body", 0, yOffset, 0, -4, 0, -2, 8, 12, 4, deformation)
                .addBox("right_arm", -5, 2 + yOffset, 0, -3, -2, -2, 4, 12, 4, deformation)
                .addBox("left_arm", 5, 2 + yOffset, 0, -1, -2, -2, 4, 12, 4, deformation)
                .addBox("right_leg", -1.9F, 12 + yOffset, 0, -2, 0, -2, 4, 12, 4, deformation)
                .addBox("left_leg", 1.9F, 12 + yOffset, 0, -2, 0, -2, 4, 12, 4, deformation);
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay,
            float red, float green, float blue, float alpha) {
        // Minecraft scales and shifts these parts for young entities; this stub always draws them
        // at full size.
        for (ModelPart part : List.of(f_102808_, f_102809_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_)) {
            part.m_104306_(poseStack, consumer, light, overlay, red, green, blue, alpha);
        }
    }
}
