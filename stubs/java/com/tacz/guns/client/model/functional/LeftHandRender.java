// Stand-in for TACZ 1.1.x com.tacz.guns.client.model.functional.LeftHandRender: in first person, draws the player's
// left arm at the gun's lefthand_pos node, with a copy of the node's pose.
package com.tacz.guns.client.model.functional;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.client.model.IFunctionalRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class LeftHandRender implements IFunctionalRenderer {
    @Override
    public void render(PoseStack poseStack, VertexConsumer buffer, ItemDisplayContext transformType, int light, int overlay) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (!transformType.m_269069_() || player == null) return;
        Matrix3f normal = new Matrix3f(poseStack.m_85850_().m_252943_());
        Matrix4f pose = new Matrix4f(poseStack.m_85850_().m_252922_());
        PoseStack arm = new PoseStack();
        arm.m_85850_().m_252943_().mul(normal);
        arm.m_85850_().m_252922_().mul(pose);
        var buffers = minecraft.m_91269_().m_110104_();
        ((PlayerRenderer) minecraft.m_91290_().m_114382_(player)).m_117813_(arm, buffers, light, player);
        buffers.m_109911_();
    }
}
