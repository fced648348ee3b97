// Stand-in for TACZ 1.1.x com.tacz.guns.client.model.BedrockAttachmentModel: an attachment's bedrock model with its
// optic nodes (ocular, ocular_scope, ocular_sight with their division, scope_view, scope_view_2...).
package com.tacz.guns.client.model;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.client.model.bedrock.BedrockModel;
import com.tacz.guns.client.model.bedrock.BedrockPart;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;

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

    // The lens meshes are hidden from the normal pass and drawn here, each at the end of its path.
    public void renderOcularAndDivision(PoseStack poseStack, ItemDisplayContext transformType, RenderType renderType, int light, int overlay, boolean selective) {
        var consumer = Minecraft.m_91087_().m_91269_().m_110104_().m_6299_(renderType);
        for (int i = 0; i < ocularNodePaths.size(); i++) {
            if (selective && !isScopeOcular.get(i)) continue;
            List<BedrockPart> path = ocularNodePaths.get(i);
            poseStack.m_85836_();
            for (int j = 0; j < path.size() - 1; j++) path.get(j).translateAndRotateAndScale(poseStack);
            BedrockPart ocular = path.get(path.size() - 1);
            ocular.visible = true;
            ocular.render(poseStack, transformType, consumer, light, overlay);
            ocular.visible = false;
            poseStack.m_85849_();
        }
    }
}
