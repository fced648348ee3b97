// Stand-in for Iris/Oculus net.irisshaders.iris.pipeline.IrisRenderingPipeline: the shader pack pipeline's frame steps and GL resources.
package net.irisshaders.iris.pipeline;

import java.util.Set;

import net.irisshaders.iris.gl.buffer.ShaderStorageBufferHolder;
import net.irisshaders.iris.gl.image.GlImage;
import net.irisshaders.iris.targets.RenderTargets;
import net.irisshaders.iris.uniforms.SystemTimeUniforms;

public class IrisRenderingPipeline {
    private static volatile IrisRenderingPipeline active;

    private final RenderTargets renderTargets;
    private final Set<GlImage> customImages;
    private ShaderStorageBufferHolder shaderStorageBufferHolder;

    public IrisRenderingPipeline(RenderTargets renderTargets, Set<GlImage> customImages, ShaderStorageBufferHolder shaderStorageBufferHolder) {
        this.renderTargets = renderTargets;
        this.customImages = customImages;
        this.shaderStorageBufferHolder = shaderStorageBufferHolder;
        active = this;
    }

    /** The pipeline of the loaded shader pack, or null when none is loaded. */
    public static IrisRenderingPipeline getActive() {
        return active;
    }

    public void beginLevelRendering() {
        SystemTimeUniforms.COUNTER.beginFrame();
        SystemTimeUniforms.TIMER.beginFrame(System.nanoTime());
        if (renderTargets.isFullClearRequired()) {
            renderTargets.onFullClear();
        }
    }

    public void beginTranslucents() {
        renderTargets.copyPreTranslucentDepth();
    }

    public void beginHand() {
        renderTargets.copyPreHandDepth();
    }

    /** Runs the composite and final passes; their drawing is not rebuilt. */
    public void finalizeLevelRendering() {
    }

    // the shader pack is unloaded (its GL objects are left to the context)
    public void destroy() {
        if (active == this) active = null;
    }
}
