// Stand-in for Oculus/Iris's RenderTargets: owns the pipeline's world depth texture, a real GL texture
// the size of the window, cleared to the far plane.
package net.irisshaders.iris.targets;

import java.nio.ByteBuffer;

import net.irisshaders.iris.gl.texture.DepthBufferFormat;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public class RenderTargets {
    private final int depthTexture;
    private final int width;
    private final int height;
    private final DepthBufferFormat currentDepthFormat;

    public RenderTargets(int width, int height, DepthBufferFormat depthFormat) {
        this.width = width;
        this.height = height;
        this.currentDepthFormat = depthFormat;
        // This stub makes its own depth texture; Iris uses the depth texture it is given.
        depthTexture = GL11.glGenTextures();
        int previous = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, depthTexture);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, depthFormat.getGlInternalFormat(), width, height, 0,
                depthFormat.getGlType(), depthFormat.getGlFormat(), (ByteBuffer) null);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, previous);
        int framebuffer = GL30.glGenFramebuffers();
        int previousFramebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, framebuffer);
        GL30.glFramebufferTexture2D(GL30.GL_DRAW_FRAMEBUFFER, depthFormat.isCombinedStencil()
                ? GL30.GL_DEPTH_STENCIL_ATTACHMENT : GL30.GL_DEPTH_ATTACHMENT, GL11.GL_TEXTURE_2D, depthTexture, 0);
        GL11.glDrawBuffer(GL11.GL_NONE);
        GL11.glDepthMask(true);
        GL11.glClearDepth(1.0);
        GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, previousFramebuffer);
        GL30.glDeleteFramebuffers(framebuffer);
    }

    public int getDepthTexture() {
        return depthTexture;
    }

    public int getCurrentWidth() {
        return width;
    }

    public int getCurrentHeight() {
        return height;
    }
}
