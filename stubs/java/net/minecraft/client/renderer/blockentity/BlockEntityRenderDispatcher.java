// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher (SRG names): renderers by block entity type; renders block entities at camera-relative positions.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRenderDispatcher implements ResourceManagerReloadListener {
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = Map.of();
    private final Font font;
    private final EntityModelSet entityModelSet;
    private final Supplier<BlockRenderDispatcher> blockRenderDispatcher;
    private final Supplier<ItemRenderer> itemRenderer;
    private final Supplier<EntityRenderDispatcher> entityRenderer;

    public BlockEntityRenderDispatcher(Font font, EntityModelSet entityModelSet, Supplier<BlockRenderDispatcher> blockRenderDispatcher,
            Supplier<ItemRenderer> itemRenderer, Supplier<EntityRenderDispatcher> entityRenderer) {
        this.font = font;
        this.entityModelSet = entityModelSet;
        this.blockRenderDispatcher = blockRenderDispatcher;
        this.itemRenderer = itemRenderer;
        this.entityRenderer = entityRenderer;
    }

    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> m_112265_(E blockEntity) {
        return (BlockEntityRenderer<E>) renderers.get(blockEntity.m_58903_());
    }

    // Drawn with the light sampled at the block entity's position
    public <E extends BlockEntity> void m_112267_(E blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers) {
        BlockEntityRenderer<E> renderer = m_112265_(blockEntity);
        // Unlike Minecraft, this stub runs no view-distance test through the renderer's
        // shouldRender and no check that the type fits the block state before drawing.
        if (renderer != null && blockEntity.m_58904_() != null) {
            renderer.m_6922_(blockEntity, partialTick, pose, buffers,
                    LevelRenderer.m_109541_(blockEntity.m_58904_(), blockEntity.m_58899_()), OverlayTexture.f_118083_);
        }
    }

    @Override
    public void m_6213_(ResourceManager manager) {
        renderers = BlockEntityRenderers.m_173598_(new BlockEntityRendererProvider.Context(this, blockRenderDispatcher.get(),
                itemRenderer.get(), entityRenderer.get(), entityModelSet, font));
    }
}
