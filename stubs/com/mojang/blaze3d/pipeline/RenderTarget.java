// Stand-in for Minecraft's main RenderTarget: the window's own framebuffer, with a stencil once enabled.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.systems.RenderSystem;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public class RenderTarget {
    public final int f_83915_;
    public final int f_83916_;
    private boolean stencilEnabled;

    public RenderTarget(int width, int height) {
        f_83915_ = width;
        f_83916_ = height;
    }

    public boolean isStencilEnabled() {
        return stencilEnabled;
    }

    /** Uses the stencil bits the window's framebuffer has. */
    public void enableStencil() {
        m_83947_(false);
        stencilEnabled = GL30.glGetFramebufferAttachmentParameteri(GL30.GL_FRAMEBUFFER, GL11.GL_STENCIL,
                GL30.GL_FRAMEBUFFER_ATTACHMENT_STENCIL_SIZE) > 0;
    }

    public void m_83947_(boolean setViewport) {
        // Binds framebuffer 0; Minecraft's binds its own framebuffer.
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        if (setViewport) {
            RenderSystem.viewport(0, 0, f_83915_, f_83916_);
        }
    }
}
