// Stand-in for Minecraft's EntityRenderer: asks the Forge bus about the name tag and, unless denied,
// draws a name-tag quad above an entity that has a name.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;

import org.joml.Matrix4f;

public abstract class EntityRenderer<T extends Entity> {
    private static final RenderType NAME_TAG = RenderType.m_110473_(new ResourceLocation("textures/font/ascii.png"));

    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers, int packedLight) {
        RenderNameTagEvent event = new RenderNameTagEvent();
        MinecraftForge.EVENT_BUS.post(event);
        // Forge shows the tag on an ALLOW result even without a name; here only a custom name
        // does, and a grey quad takes the text's place.
        if (event.getResult() == Event.Result.DENY || !entity.m_8077_()) {
            return;
        }
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        float bottom = entity.m_20206_() + 0.25F;
        VertexConsumer consumer = buffers.m_6299_(NAME_TAG);
        float[][] corners = {{-0.5F, bottom}, {0.5F, bottom}, {0.5F, bottom + 0.25F}, {-0.5F, bottom + 0.25F}};
        for (float[] corner : corners) {
            consumer.m_252986_(pose, corner[0], corner[1], 0.0F).m_6122_(64, 64, 64, 255).m_7421_(0.0F, 0.0F).m_5752_();
        }
    }
}
