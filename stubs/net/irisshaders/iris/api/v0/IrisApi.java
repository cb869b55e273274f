// Stand-in for Oculus/Iris's IrisApi: whether a shader pack is in use and whether its shadow pass is rendering,
// two switches that the host sets.
package net.irisshaders.iris.api.v0;

public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();

    public boolean shaderPackInUse;
    public boolean renderingShadowPass;

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public boolean isShaderPackInUse() {
        return shaderPackInUse;
    }

    public boolean isRenderingShadowPass() {
        return renderingShadowPass;
    }
}
