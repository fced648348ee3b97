// Stand-in for TACZ 1.1.x com.tacz.guns.client.renderer.item.GunItemRenderer: draws a gun's bedrock model wherever the
// item is rendered outside first person (third-person hands, ground, GUI); first person is FirstPersonRenderGunEvent's.
package com.tacz.guns.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.tacz.guns.api.TimelessAPI;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class GunItemRenderer extends BlockEntityWithoutLevelRenderer {
    public GunItemRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet models) {
        super(dispatcher, models);
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        if (context.m_269069_()) return;
        TimelessAPI.getGunDisplay(stack).filter(display -> display.getGunModel() != null).ifPresent(display -> {
            pose.m_85836_();
            // Bedrock models are upside down, with their origin 24 px up.
            pose.m_85837_(0.5, 1.5, 0.5);
            pose.m_252781_(Axis.f_252403_.m_252977_(180));
            display.getGunModel().render(pose, stack, context, RenderType.m_110458_(display.getModelTexture()), packedLight, packedOverlay);
            pose.m_85849_();
        });
    }
}
