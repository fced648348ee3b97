/*
 * Draws textured quads immediately with the shader from GameRenderer::m_172817_, for putting a
 * render target's texture onto the tablet screen or into GUI space. draw takes four arbitrary
 * corners, and gui builds an axis-aligned rectangle at z 0 on top of it. guiFramebufferRegion
 * draws a sub-rectangle of the texture on its own.
 */
package com.minefen.scp5ktacz.tablet.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.GameRenderer;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class TextureQuad {
    private TextureQuad() {
    }

    /**
     * Corners must go in order around the quad: corner 0 gets u 0 and the top v, corner 1 gets u 1
     * and top, corner 2 gets u 1 and bottom, corner 3 gets u 0 and bottom. flipV swaps top and
     * bottom, so with flipV corner 0 samples v 1. The white shader color leaves the texture
     * unchanged, and culling is disabled so the quad shows from both sides.
     */
    public static void draw(int texture, Matrix4f matrix, Vector3f[] corners, boolean flipV) {
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableCull();
        float top = flipV ? 1.0F : 0.0F;
        float bottom = flipV ? 0.0F : 1.0F;
        float[][] uv = {
            {0.0F, top},
            {1.0F, top},
            {1.0F, bottom},
            {0.0F, bottom}
        };
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        for (int index = 0; index < 4; index++) {
            buffer.m_252986_(matrix, corners[index].x, corners[index].y, corners[index].z)
                .m_7421_(uv[index][0], uv[index][1])
                .m_5752_();
        }
        BufferUploader.m_231202_(buffer.m_231175_());
    }

    /**
     * Corners run from (x, y) across and then down to (x, y + height). With flipV, the texture row
     * at v 1 lands at y.
     */
    public static void gui(int texture, Matrix4f matrix, float x, float y, float width, float height) {
        draw(texture, matrix, new Vector3f[]{
            new Vector3f(x, y, 0.0F),
            new Vector3f(x + width, y, 0.0F),
            new Vector3f(x + width, y + height, 0.0F),
            new Vector3f(x, y + height, 0.0F)
        }, true);
    }

    /**
     * v0 and v1 are given top-down and turned bottom-up by 1 - v. For example, v0 0.25 and v1 0.75
     * sample from 0.75 at y down to 0.25 at y + height.
     */
    public static void guiFramebufferRegion(int texture, Matrix4f matrix, float x, float y,
                                            float width, float height, float u0, float v0,
                                            float u1, float v1) {
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableCull();

        float top = 1.0F - v0;
        float bottom = 1.0F - v1;
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        buffer.m_252986_(matrix, x, y, 0.0F).m_7421_(u0, top).m_5752_();
        buffer.m_252986_(matrix, x + width, y, 0.0F).m_7421_(u1, top).m_5752_();
        buffer.m_252986_(matrix, x + width, y + height, 0.0F).m_7421_(u1, bottom).m_5752_();
        buffer.m_252986_(matrix, x, y + height, 0.0F).m_7421_(u0, bottom).m_5752_();
        BufferUploader.m_231202_(buffer.m_231175_());
    }
}
