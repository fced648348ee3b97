// Stand-in for TACZ 1.1.x com.tacz.guns.client.model.bedrock.BedrockPart: a bone of a bedrock model (pivot, rotation,
// animation offsets, cubes, children) that transforms a PoseStack and writes its boxes to a VertexConsumer.
package com.tacz.guns.client.model.bedrock;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.tacz.guns.client.model.IFunctionalRenderer;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Quaternionf;

public class BedrockPart {
    public final String name;
    public final List<BedrockCube> cubes = new ArrayList<>();
    public final List<BedrockPart> children = new ArrayList<>();
    public final Quaternionf additionalQuaternion = new Quaternionf();
    public float x, y, z;
    public float xRot, yRot, zRot;
    public float offsetX, offsetY, offsetZ;
    public boolean visible = true;
    @Nullable
    public IFunctionalRenderer functionalRenderer;
    private BedrockPart parent;

    public BedrockPart(String name) {
        this.name = name;
    }

    public void addChild(BedrockPart child) {
        child.parent = this;
        children.add(child);
    }

    @Nullable
    public BedrockPart getParent() {
        return parent;
    }

    /**
     * This stub only translates and rotates; TACZ's part also applies its own per-axis scale
     * factors at the end of this step, and this stub has no scale at all.
     */
    public void translateAndRotateAndScale(PoseStack poseStack) {
        poseStack.m_252880_(offsetX, offsetY, offsetZ);
        poseStack.m_252880_(x / 16f, y / 16f, z / 16f);
        if (zRot != 0) poseStack.m_252781_(Axis.f_252403_.m_252961_(zRot));
        if (yRot != 0) poseStack.m_252781_(Axis.f_252436_.m_252961_(yRot));
        if (xRot != 0) poseStack.m_252781_(Axis.f_252529_.m_252961_(xRot));
        poseStack.m_252781_(additionalQuaternion);
    }

    public void render(PoseStack poseStack, ItemDisplayContext transformType, VertexConsumer consumer, int light, int overlay) {
        if (!visible) return;
        poseStack.m_85836_();
        translateAndRotateAndScale(poseStack);
        if (functionalRenderer != null) {
            functionalRenderer.render(poseStack, consumer, transformType, light, overlay);
        } else {
            for (BedrockCube cube : cubes) cube.compile(poseStack.m_85850_(), consumer, light, overlay);
            for (BedrockPart child : children) child.render(poseStack, transformType, consumer, light, overlay);
        }
        poseStack.m_85849_();
    }
}
