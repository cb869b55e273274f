// Stand-in for Oculus/Iris's PipelineManager: the shader pack's pipeline while one is in use, sized to the window.
package net.irisshaders.iris.pipeline;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.irisshaders.iris.api.v0.IrisApi;
import net.irisshaders.iris.gl.texture.DepthBufferFormat;
import net.irisshaders.iris.targets.RenderTargets;
import net.minecraft.client.Minecraft;

public class PipelineManager {
    private IrisRenderingPipeline pipeline;

    public IrisRenderingPipeline getPipelineNullable() {
        if (!IrisApi.getInstance().isShaderPackInUse()) {
            return null;
        }
        if (pipeline == null) {
            RenderTarget window = Minecraft.m_91087_().m_91385_();
            pipeline = new IrisRenderingPipeline(new RenderTargets(window.f_83915_, window.f_83916_,
                    DepthBufferFormat.DEPTH24_STENCIL8));
        }
        return pipeline;
    }
}
