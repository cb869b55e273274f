// Stand-in for Oculus/Iris's IrisRenderingPipeline: the shader pack's pipeline and its render targets.
package net.irisshaders.iris.pipeline;

import net.irisshaders.iris.targets.RenderTargets;

public class IrisRenderingPipeline {
    private final RenderTargets renderTargets;

    public IrisRenderingPipeline(RenderTargets renderTargets) {
        this.renderTargets = renderTargets;
    }
}
