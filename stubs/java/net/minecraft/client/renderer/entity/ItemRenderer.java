// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.entity.ItemRenderer (SRG names): item models are not drawn; items with a Forge custom renderer get it called.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class ItemRenderer {
    public ItemRenderer(Minecraft minecraft, TextureManager textureManager, BlockEntityWithoutLevelRenderer blockEntityRenderer) {
    }

    public void m_269128_(ItemStack stack, ItemDisplayContext context, int packedLight, int packedOverlay,
            PoseStack pose, MultiBufferSource buffers, Level level, int seed) {
        if (stack.m_41619_()) return;
        IClientItemExtensions extensions = IClientItemExtensions.of(stack);
        // Items without Forge client extensions draw nothing here, and no display transform is
        // applied; Minecraft renders the baked model for the display context.
        if (extensions == IClientItemExtensions.DEFAULT) return;
        pose.m_85836_();
        pose.m_252880_(-0.5F, -0.5F, -0.5F);
        extensions.getCustomRenderer().m_108829_(stack, context, pose, buffers, packedLight, packedOverlay);
        pose.m_85849_();
    }
}
