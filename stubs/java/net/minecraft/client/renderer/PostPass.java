// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.PostPass (SRG names): one pass of a post chain: its program, input/output targets and per-frame uniforms (the quad is not drawn).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.shaders.Uniform;

import java.io.IOException;

import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Matrix4f;

public class PostPass implements AutoCloseable {
    private final EffectInstance effect;
    private final RenderTarget inTarget;
    private final RenderTarget outTarget;
    private Matrix4f shaderOrthoMatrix = new Matrix4f();

    public PostPass(ResourceManager manager, String name, RenderTarget inTarget, RenderTarget outTarget) throws IOException {
        this.effect = new EffectInstance(manager, name);
        this.inTarget = inTarget;
        this.outTarget = outTarget;
    }

    /**
     * Only a size uniform named after the sampler is set and the target is never bound, while
     * Minecraft binds it under that sampler name and sets AuxSize followed by the aux index.
     */
    void aux(String name, int width, int height) {
        set("AuxSize" + name.replace("Sampler", ""), width, height);
    }

    void ortho(Matrix4f orthoMatrix) {
        this.shaderOrthoMatrix = orthoMatrix;
    }

    public void m_110065_(float time) {
        Uniform projection = effect.m_108952_("ProjMat");
        if (projection != null) projection.m_5679_(shaderOrthoMatrix);
        set("InSize", inTarget.f_83915_, inTarget.f_83916_);
        set("OutSize", outTarget.f_83915_, outTarget.f_83916_);
        Uniform timeUniform = effect.m_108952_("Time");
        if (timeUniform != null) timeUniform.m_5985_(time);
    }

    private void set(String name, float x, float y) {
        Uniform uniform = effect.m_108952_(name);
        if (uniform != null) uniform.m_7971_(x, y);
    }

    public EffectInstance m_110074_() {
        return effect;
    }

    @Override
    public void close() {
        effect.close();
    }
}
