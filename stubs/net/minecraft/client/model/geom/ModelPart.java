// Stand-in for Minecraft's ModelPart: boxes and child parts, emitted as quads under the pose.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Matrix4f;

public final class ModelPart {
    /** The corners of each face, as bits: 1 = max x, 2 = max y, 4 = max z. */
    private static final int[][] FACES = {{0, 4, 6, 2}, {1, 3, 7, 5}, {0, 1, 5, 4}, {2, 6, 7, 3}, {0, 2, 3, 1}, {4, 5, 7, 6}};

    public float f_104200_;
    public float f_104201_;
    public float f_104202_;
    public boolean f_104207_ = true;
    private final List<float[]> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<float[]> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart m_171324_(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public void m_104301_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay) {
        m_104306_(poseStack, consumer, light, overlay, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    public void m_104306_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay,
            float red, float green, float blue, float alpha) {
        if (!f_104207_) {
            return;
        }
        poseStack.m_85836_();
        poseStack.m_85837_(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F);
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        for (float[] cube : cubes) {
            for (int[] face : FACES) {
                for (int corner : face) {
                    // Light and overlay are ignored and every vertex gets uv 0,0. The game passes
                    // both on, together with each box's texture coordinates and a normal.
                    consumer.m_252986_(pose, cube[(corner & 1) * 3] / 16.0F, cube[1 + (corner & 2) / 2 * 3] / 16.0F,
                                    cube[2 + (corner & 4) / 4 * 3] / 16.0F)
                            .m_6122_((int) (red * 255), (int) (green * 255), (int) (blue * 255), (int) (alpha * 255))
                            .m_7421_(0.0F, 0.0F).m_5752_();
                }
            }
        }
        for (ModelPart child : children.values()) {
            child.m_104306_(poseStack, consumer, light, overlay, red, green, blue, alpha);
        }
        poseStack.m_85849_();
    }
}
