// Stand-in for Minecraft's VertexFormat: which of colour and uv a vertex carries.
package com.mojang.blaze3d.vertex;

public record VertexFormat(boolean color, boolean uv) {
    public enum Mode { QUADS }
}
