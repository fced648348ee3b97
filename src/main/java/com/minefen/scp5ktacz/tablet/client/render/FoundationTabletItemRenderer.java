/*
 * Draws the tablet item from the shared tablet mesh for the item's variant rather than from a
 * baked item model. It centres the mesh, applies fixed flips and rotations per variant, then picks
 * a scale by display context and variant before passing the pose to the mesh.
 */
package com.minefen.scp5ktacz.tablet.client.render;

import com.minefen.scp5ktacz.tablet.TabletVariant;
import com.minefen.scp5ktacz.tablet.item.FoundationTabletItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class FoundationTabletItemRenderer extends BlockEntityWithoutLevelRenderer {
    public FoundationTabletItemRenderer() {
        // The parent takes the running client's block entity render dispatcher and entity model
        // set.
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext display, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // Stacks holding any other item draw nothing.
        if (!(stack.m_41720_() instanceof FoundationTabletItem item)) return;
        TabletVariant variant = item.variant();
        TabletMesh mesh = TabletMesh.get(variant);
        // A mesh whose model failed to load is skipped, so a broken asset leaves the slot empty.
        if (!mesh.valid()) return;
        pose.m_85836_();
        try {
            pose.m_85837_(0.5D, 0.5D, 0.5D); // item origin -> model center
            if (display == ItemDisplayContext.GUI) {
                // Inverts Y for inventory slots only, before the shared rotations below.
                pose.m_85841_(1F, -1F, 1F);
            }
            pose.m_252781_(Axis.f_252436_.m_252977_(180F));
            if (variant == TabletVariant.TABLET) pose.m_252781_(Axis.f_252403_.m_252977_(180F));
            if (variant == TabletVariant.PROP_TABLET) pose.m_252781_(Axis.f_252403_.m_252977_(90F));
            // For example the full tablet in first person is drawn at 1.7 and the prop at 1.1;
            // contexts not listed keep scale 1.
            float scale = switch (display) {
                case GUI -> {
                    // In the inventory the two models get a small tilt in opposite directions.
                    pose.m_252781_(Axis.f_252403_.m_252977_(
                            variant == TabletVariant.TABLET ? 12F : -12F));
                    yield variant == TabletVariant.TABLET ? 3F : 1.8F;
                }
                case FIRST_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND -> variant == TabletVariant.TABLET ? 1.7F : 1.1F;
                case THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND -> variant == TabletVariant.TABLET ? 1.7F : 0.9F;
                case GROUND -> variant == TabletVariant.TABLET ? 1.5F : 1F;
                case FIXED -> variant == TabletVariant.TABLET ? 1.8F : 1.2F;
                default -> 1F;
            };
            pose.m_85841_(scale, scale, scale);
            mesh.emit(pose, buffers, light);
        } finally {
            // Popping in finally keeps the caller's pose stack balanced even if drawing throws.
            pose.m_85849_();
        }
    }
}
