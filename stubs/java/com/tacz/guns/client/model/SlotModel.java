// Stand-in for TACZ 1.1.x com.tacz.guns.client.model.SlotModel: a one-quad model (unit square facing +Z).
package com.tacz.guns.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.RenderType;

import org.joml.Vector3f;

public class SlotModel extends Model {
    private final boolean illuminated;

    public SlotModel(boolean illuminated) {
        super(RenderType::m_110473_);
        this.illuminated = illuminated;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, float red, float green, float blue, float alpha) {
        int packedLight = illuminated ? 0xF000F0 : light;
        Vector3f n = poseStack.m_85850_().m_252943_().transform(new Vector3f(0, 0, 1));
        float[][] corners = {{-0.5f, -0.5f, 0, 1}, {0.5f, -0.5f, 1, 1}, {0.5f, 0.5f, 1, 0}, {-0.5f, 0.5f, 0, 0}};
        for (float[] c : corners) {
            Vector3f p = poseStack.m_85850_().m_252922_().transformPosition(new Vector3f(c[0], c[1], 0));
            buffer.m_5954_(p.x, p.y, p.z, red, green, blue, alpha, c[2], c[3], overlay, packedLight, n.x, n.y, n.z);
        }
    }
}
