// Stand-in for Minecraft's DefaultVertexFormat: position-colour and position-uv.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat f_85815_ = new VertexFormat(true, false);
    public static final VertexFormat f_85817_ = new VertexFormat(false, true);

    private DefaultVertexFormat() {
    }
}
