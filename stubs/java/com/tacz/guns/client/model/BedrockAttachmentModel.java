// Stand-in for TACZ 1.1.x com.tacz.guns.client.model.BedrockAttachmentModel: an attachment's bedrock model with its
// optic nodes (ocular, ocular_scope, ocular_sight with their division, scope_view, scope_view_2...).
package com.tacz.guns.client.model;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.client.model.bedrock.BedrockModel;
import com.tacz.guns.client.model.bedrock.BedrockPart;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;

import org.lwjgl.opengl.GL11;

public class BedrockAttachmentModel extends BedrockModel {
    protected List<List<BedrockPart>> ocularNodePaths = new ArrayList<>();
    protected List<Boolean> isScopeOcular = new ArrayList<>();
    protected List<List<BedrockPart>> divisionNodePaths = new ArrayList<>();
    protected List<List<BedrockPart>> scopeViewPaths = new ArrayList<>();
    private final boolean isScope;
    private float scopeViewRadiusModifier = 1;

    public BedrockAttachmentModel(JsonObject geo, boolean isScope) {
        super(geo);
        this.isScope = isScope;
        for (String name : new String[]{"ocular", "ocular_scope", "ocular_sight"}) {
            List<BedrockPart> path = getPath(name);
            if (path == null) continue;
            ocularNodePaths.add(path);
            isScopeOcular.add(name.equals("ocular_scope"));
            divisionNodePaths.add(getPath("division"));
            path.get(path.size() - 1).visible = false;
            if (getPath("division") != null) getNode("division").visible = false;
        }
        for (int i = 1; getPath(i == 1 ? "scope_view" : "scope_view_" + i) != null; i++) {
            scopeViewPaths.add(getPath(i == 1 ? "scope_view" : "scope_view_" + i));
        }
    }

    public List<BedrockPart> getScopeViewPath(int index) {
        return scopeViewPaths.get(index);
    }

    @Override
    public void render(PoseStack poseStack, ItemDisplayContext transformType, RenderType renderType, int light, int overlay) {
        if (isScope && !ocularNodePaths.isEmpty()) renderOcularAndDivision(poseStack, transformType, renderType, light, overlay, false);
        super.render(poseStack, transformType, renderType, light, overlay);
    }

    // The lens meshes are hidden from the normal pass and drawn here, each at the end of its path: the oculars mark
    // the stencil, then the scope view and the division are drawn inside it.
    public void renderOcularAndDivision(PoseStack poseStack, ItemDisplayContext transformType, RenderType renderType, int light, int overlay, boolean selective) {
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        buffers.m_109911_();
        GL11.glEnable(GL11.GL_STENCIL_TEST);
        RenderSystem.stencilMask(0xFF);
        RenderSystem.clearStencil(0);
        RenderSystem.clear(GL11.GL_STENCIL_BUFFER_BIT, Minecraft.f_91002_);
        RenderSystem.stencilFunc(GL11.GL_ALWAYS, 1, 0xFF);
        RenderSystem.stencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_REPLACE);
        drawLeaves(ocularNodePaths, poseStack, transformType, renderType, light, overlay, selective);
        RenderSystem.stencilFunc(GL11.GL_EQUAL, 1, 0xFF);
        RenderSystem.stencilMask(0);
        drawLeaves(divisionNodePaths, poseStack, transformType, renderType, light, overlay, selective);
        RenderSystem.stencilMask(0xFF);
        GL11.glDisable(GL11.GL_STENCIL_TEST);
    }

    private void drawLeaves(List<List<BedrockPart>> paths, PoseStack poseStack, ItemDisplayContext transformType, RenderType renderType, int light, int overlay, boolean selective) {
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        for (int i = 0; i < paths.size(); i++) {
            List<BedrockPart> path = paths.get(i);
            if (path == null || selective && !isScopeOcular.get(i)) continue;
            poseStack.m_85836_();
            for (int j = 0; j < path.size() - 1; j++) path.get(j).translateAndRotateAndScale(poseStack);
            BedrockPart leaf = path.get(path.size() - 1);
            leaf.visible = true;
            leaf.render(poseStack, transformType, buffers.m_6299_(renderType), light, overlay);
            leaf.visible = false;
            poseStack.m_85849_();
        }
        buffers.m_109912_(renderType);
    }
}
