// Stand-in for TACZ 1.1.x com.tacz.guns.client.model.IFunctionalRenderer: a node renderer that replaces a bone's mesh.
package com.tacz.guns.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.item.ItemDisplayContext;

public interface IFunctionalRenderer {
    void render(PoseStack poseStack, VertexConsumer buffer, ItemDisplayContext transformType, int light, int overlay);
}
