// Stand-in for Minecraft's VertexSorting: how translucent quads are ordered; kept and handed back only.
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
    VertexSorting f_276633_ = new VertexSorting() {
    };
}
