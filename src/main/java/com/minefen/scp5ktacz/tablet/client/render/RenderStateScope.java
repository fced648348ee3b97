/*
 * Meant for try-with-resources around offscreen drawing. The field initialisers query GL and
 * RenderSystem when the object is built, then the constructor captures the viewport and scissor
 * box and calls m_85836_ on the model-view stack. close calls m_85849_ on that stack once, because
 * the closed flag makes later calls do nothing. The GL queries need the current GL context, so the
 * scope must be built and closed on its thread.
 */
package com.minefen.scp5ktacz.tablet.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;

/**
 * Saves, on creation, the bound framebuffers, viewport, projection, model-view and the
 * depth/blend/cull/scissor state and shader colour, and puts them back on close. Toggles go
 * through RenderSystem (keeping its cached state right) and to GL itself.
 */
public final class RenderStateScope implements AutoCloseable {
    /**
     * Read and draw bindings are saved separately, since they may differ.
     */
    private final int readFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
    private final int drawFramebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
    private final int[] viewport = new int[4];
    private final int[] scissorBox = new int[4];
    private final boolean depthTest = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
    private final boolean depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
    private final int depthFunc = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
    private final boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
    /**
     * Stored in the argument order of blendFuncSeparate: source RGB, destination RGB, source
     * alpha, destination alpha.
     */
    private final int[] blendFunc = {GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB), GL11.glGetInteger(GL14.GL_BLEND_DST_RGB),
            GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA), GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA)};
    private final boolean cull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
    private final boolean scissor = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
    private final Matrix4f projection = new Matrix4f(RenderSystem.getProjectionMatrix());
    private final VertexSorting sorting = RenderSystem.getVertexSorting();
    private final float[] shaderColor = RenderSystem.getShaderColor().clone();
    private boolean closed;

    public RenderStateScope() {
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
        GL11.glGetIntegerv(GL11.GL_SCISSOR_BOX, scissorBox);
        RenderSystem.getModelViewStack().m_85836_();
    }

    /** Sets an orthographic GUI projection of {@code width} x {@code height}, as the game's GUI pass does. */
    public static void guiProjection(int width, int height) {
        RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0.0F, width, height, 0.0F, 1000.0F, 21000.0F),
                VertexSorting.f_276633_);
        PoseStack modelView = RenderSystem.getModelViewStack();
        modelView.m_166856_();
        modelView.m_252880_(0.0F, 0.0F, -11000.0F);
        RenderSystem.applyModelViewMatrix();
    }

    @Override
    public void close() {
        if (closed) return;
        closed = true;
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFramebuffer);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawFramebuffer);
        RenderSystem.viewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        GL11.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        RenderSystem.setProjectionMatrix(projection, sorting);
        RenderSystem.getModelViewStack().m_85849_();
        RenderSystem.applyModelViewMatrix();

        // Each setting goes through RenderSystem first; the plain GL calls further down then set
        // the same values again, whatever RenderSystem's cache held.
        if (depthTest) RenderSystem.enableDepthTest(); else RenderSystem.disableDepthTest();
        RenderSystem.depthMask(depthMask);
        RenderSystem.depthFunc(depthFunc);
        if (blend) RenderSystem.enableBlend(); else RenderSystem.disableBlend();
        RenderSystem.blendFuncSeparate(blendFunc[0], blendFunc[1], blendFunc[2], blendFunc[3]);
        if (cull) RenderSystem.enableCull(); else RenderSystem.disableCull();
        if (scissor) RenderSystem.enableScissor(scissorBox[0], scissorBox[1], scissorBox[2], scissorBox[3]);
        else RenderSystem.disableScissor();
        RenderSystem.setShaderColor(shaderColor[0], shaderColor[1], shaderColor[2], shaderColor[3]);

        toggle(GL11.GL_DEPTH_TEST, depthTest);
        GL11.glDepthMask(depthMask);
        GL11.glDepthFunc(depthFunc);
        toggle(GL11.GL_BLEND, blend);
        GL14.glBlendFuncSeparate(blendFunc[0], blendFunc[1], blendFunc[2], blendFunc[3]);
        toggle(GL11.GL_CULL_FACE, cull);
        // The saved box is restored even when scissoring was off, so it is back in place for
        // whoever enables it next.
        GL11.glScissor(scissorBox[0], scissorBox[1], scissorBox[2], scissorBox[3]);
        toggle(GL11.GL_SCISSOR_TEST, scissor);
    }

    private static void toggle(int capability, boolean enabled) {
        if (enabled) GL11.glEnable(capability);
        else GL11.glDisable(capability);
    }
}
