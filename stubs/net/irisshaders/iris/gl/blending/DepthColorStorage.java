// Stand-in for Oculus/Iris's DepthColorStorage: whether depth and colour writes are locked by the shader pack.
package net.irisshaders.iris.gl.blending;

public final class DepthColorStorage {
    public static boolean locked;

    private DepthColorStorage() {
    }

    public static boolean isDepthColorLocked() {
        return locked;
    }
}
