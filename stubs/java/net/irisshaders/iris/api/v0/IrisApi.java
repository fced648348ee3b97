// Stand-in for Iris/Oculus net.irisshaders.iris.api.v0.IrisApi: whether a shader pack is in use.
package net.irisshaders.iris.api.v0;

import net.irisshaders.iris.pipeline.IrisRenderingPipeline;

public interface IrisApi {
    static IrisApi getInstance() {
        return () -> IrisRenderingPipeline.getActive() != null;
    }

    boolean isShaderPackInUse();
}
