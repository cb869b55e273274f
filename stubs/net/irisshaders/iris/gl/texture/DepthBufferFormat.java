// Stand-in for Oculus/Iris's DepthBufferFormat. As the mod reads them, getGlType() gives the pixel
// format and getGlFormat() the pixel type.
package net.irisshaders.iris.gl.texture;

import org.lwjgl.opengl.GL30;

public enum DepthBufferFormat {
    DEPTH24_STENCIL8(GL30.GL_DEPTH24_STENCIL8, GL30.GL_DEPTH_STENCIL, GL30.GL_UNSIGNED_INT_24_8, true);

    private final int internalFormat;
    private final int pixelFormat;
    private final int pixelType;
    private final boolean combinedStencil;

    DepthBufferFormat(int internalFormat, int pixelFormat, int pixelType, boolean combinedStencil) {
        this.internalFormat = internalFormat;
        this.pixelFormat = pixelFormat;
        this.pixelType = pixelType;
        this.combinedStencil = combinedStencil;
    }

    public int getGlInternalFormat() {
        return internalFormat;
    }

    public int getGlType() {
        return pixelFormat;
    }

    public int getGlFormat() {
        return pixelType;
    }

    public boolean isCombinedStencil() {
        return combinedStencil;
    }
}
