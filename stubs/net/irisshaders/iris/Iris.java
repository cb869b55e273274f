// Stand-in for Oculus/Iris's Iris: holds the pipeline manager.
package net.irisshaders.iris;

import net.irisshaders.iris.pipeline.PipelineManager;

public final class Iris {
    private static final PipelineManager PIPELINE_MANAGER = new PipelineManager();

    private Iris() {
    }

    public static PipelineManager getPipelineManager() {
        return PIPELINE_MANAGER;
    }
}
