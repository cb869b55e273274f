// Stand-in for Minecraft's BufferBuilder: collects vertices (position, colour, uv) until end.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    private final List<float[]> vertices = new ArrayList<>();
    private float[] vertex;
    private VertexFormat format;

    public BufferBuilder(int capacity) {
    }

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (this.format != null) {
            throw new IllegalStateException("Already building!");
        }
        this.format = format;
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        // Every vertex gets the same position, colour and uv slots whatever format begin was
        // given; Minecraft's writes bytes laid out by that format.
        vertex = new float[]{(float) x, (float) y, (float) z, 1, 1, 1, 1, 0, 0};
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        vertex[3] = red / 255.0F;
        vertex[4] = green / 255.0F;
        vertex[5] = blue / 255.0F;
        vertex[6] = alpha / 255.0F;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        vertex[7] = u;
        vertex[8] = v;
        return this;
    }

    @Override
    public void m_5752_() {
        vertices.add(vertex);
    }

    public RenderedBuffer m_231175_() {
        if (format == null) {
            throw new IllegalStateException("Not building!");
        }
        RenderedBuffer buffer = new RenderedBuffer(format, List.copyOf(vertices));
        vertices.clear();
        format = null;
        return buffer;
    }

    public record RenderedBuffer(VertexFormat format, List<float[]> vertices) {
    }
}
