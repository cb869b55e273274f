// Stand-in for Minecraft's MultiBufferSource: a vertex consumer per render type; BufferSource draws them on endBatch.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType renderType);

    /**
     * The builder is ignored, unlike the game, which uses it as the shared fallback buffer.
     */
    static BufferSource m_109898_(BufferBuilder builder) {
        return new BufferSource();
    }

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> started = new LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            return started.computeIfAbsent(renderType, type -> {
                BufferBuilder builder = new BufferBuilder(256);
                // The format is always position-colour here; the game uses the render type's own
                // format.
                builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
                return builder;
            });
        }

        /** Draws everything collected, each render type between its state setup and clear. */
        public void m_109911_() {
            Map<RenderType, BufferBuilder> batch = new LinkedHashMap<>(started);
            started.clear();
            batch.forEach((renderType, builder) -> {
                renderType.m_110185_();
                BufferUploader.m_231202_(builder.m_231175_());
                renderType.m_110188_();
            });
        }
    }
}
