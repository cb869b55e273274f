// Stand-in for Minecraft's BufferUploader: draws a finished buffer as quads with immediate-mode GL
// under the current matrices, shader colour and shader texture.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;

public final class BufferUploader {
    private BufferUploader() {
    }

    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        float[] color = RenderSystem.getShaderColor();
        int texture = buffer.format().uv() ? RenderSystem.getShaderTexture(0) : 0;
        // Minecraft draws with the current shader; this stub unbinds every program.
        GL20.glUseProgram(0);
        if (texture != 0) {
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
        }
        GL11.glBegin(GL11.GL_QUADS);
        for (float[] v : buffer.vertices()) {
            GL11.glColor4f(v[3] * color[0], v[4] * color[1], v[5] * color[2], v[6] * color[3]);
            GL11.glTexCoord2f(v[7], v[8]);
            GL11.glVertex3f(v[0], v[1], v[2]);
        }
        GL11.glEnd();
        GL11.glDisable(GL11.GL_TEXTURE_2D);
    }
}
