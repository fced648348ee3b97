/*
 * Stands in for the flare items' own rendering: m_108829_ picks a proxy item from the stack's item
 * and has the game's item renderer draw that instead. The display context, light and buffers are
 * passed through unchanged, and the translation is scoped by push and pop so the caller's pose is
 * unchanged on return.
 */
package com.minefen.scp5ktacz.client.flare;

import com.minefen.scp5ktacz.flare.SignalFlareRegistry;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Draws flare items through proxy models for the unlit, spent or burning state. */
public final class SignalFlareItemRenderer extends BlockEntityWithoutLevelRenderer {
    public SignalFlareItemRenderer() {
        super(Minecraft.m_91087_().m_167982_(),
                Minecraft.m_91087_().m_167973_());
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack pose,
                             MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // UNLIT and SPENT map to their own proxies; any other stack, including the burning item,
        // falls to RENDER_BURNING.
        ItemStack proxy = new ItemStack(stack.m_150930_(SignalFlareRegistry.UNLIT.get()) ? SignalFlareRegistry.RENDER_UNLIT.get()
                : stack.m_150930_(SignalFlareRegistry.SPENT.get()) ? SignalFlareRegistry.RENDER_SPENT.get()
                : SignalFlareRegistry.RENDER_BURNING.get());
        pose.m_85836_();
        // Shifts by half a block so the proxy model lands centred in the unit space this renderer
        // draws into.
        pose.m_85837_(0.5, 0.5, 0.5);
        Minecraft.m_91087_().m_91291_().m_269128_(proxy, context, packedLight,
                OverlayTexture.f_118083_, pose, buffers, Minecraft.m_91087_().f_91073_, 0);
        pose.m_85849_();
    }
}
