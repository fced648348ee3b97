/*
 * Serves as a custom item renderer: whatever stack it is given, it draws a new GLOWSTICK_RENDER
 * stack through the game's item renderer, keeping the requested display context and light but
 * using a fixed overlay.
 */
package com.minefen.scp5ktacz.client.glowstick;

import com.minefen.scp5ktacz.glowstick.GlowstickRegistry;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class GlowstickItemRenderer extends BlockEntityWithoutLevelRenderer {
    public GlowstickItemRenderer() {
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        Minecraft minecraft = Minecraft.m_91087_();
        pose.m_85836_();
        // Offsets by 0.5 on each axis before drawing; m_85836_ and m_85849_ around it keep the
        // offset out of the caller's pose.
        pose.m_85837_(0.5, 0.5, 0.5);
        // The level is read from minecraft.f_91073_ and the last argument is fixed at 0, unlike
        // the entity renderer, which passes the entity's m_19879_().
        minecraft.m_91291_().m_269128_(new ItemStack(GlowstickRegistry.GLOWSTICK_RENDER.get()), context, packedLight, OverlayTexture.f_118083_, pose, buffers, minecraft.f_91073_, 0);
        pose.m_85849_();
    }
}
