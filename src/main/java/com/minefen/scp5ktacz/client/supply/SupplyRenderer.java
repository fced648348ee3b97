/*
 * Renders supply block entities. It looks up the cached scene for the block's kind, applies an
 * angle taken from the block's horizontal facing, and passes progress and fill level to
 * SupplyScene.draw. That method draws from its own vertex buffers and does not go through the
 * buffer source.
 */
package com.minefen.scp5ktacz.client.supply;

import com.minefen.scp5ktacz.supply.PneumaSupplyBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;

public final class SupplyRenderer
        implements BlockEntityRenderer<PneumaSupplyBlockEntity> {

    public SupplyRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void m_6922_(PneumaSupplyBlockEntity be, float partial,
            PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        SupplyScene scene = SupplyScene.get(be.kind());
        // A null scene means loading failed and the failure is cached, so nothing is drawn.
        if (scene == null) return;
        if (buffers instanceof MultiBufferSource.BufferSource source)
            source.m_109911_();

        Direction facing = be.m_58900_().m_61143_(HorizontalDirectionalBlock.f_54117_);
        // WEST gives 90, SOUTH 180 and EAST -90; NORTH and any other facing fall to 0.
        float angle = switch (facing) {
            case WEST -> 90.0f;
            case SOUTH -> 180.0f;
            case EAST -> -90.0f;
            default -> 0.0f;
        };
        pose.m_85836_();
        pose.m_85837_(0.5, 0.0, 0.5);
        pose.m_252781_(Axis.f_252436_.m_252977_(angle));
        pose.m_85837_(-0.5, 0.0, -0.5);
        // remaining and capacity decide how many supply slots and consumable nodes the scene
        // shows.
        scene.draw(pose, light, be.progress(partial), be.remaining(), be.capacity());
        pose.m_85849_();
    }

    @Override
    public boolean m_5932_(PneumaSupplyBlockEntity be) { return true; }

    @Override
    public int m_142163_() { return 48; }
}
