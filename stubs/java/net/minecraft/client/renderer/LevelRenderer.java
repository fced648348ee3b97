// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.LevelRenderer (SRG names): the level pass of a frame: Forge render stages in order, entities and block entities through their renderers; changed blocks mark their section dirty, and dirty sections are rebuilt (their block entities found) before drawing; block light sampling.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.irisshaders.iris.pipeline.IrisRenderingPipeline;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;

import org.joml.Matrix4f;

public class LevelRenderer {
    private final Minecraft minecraft;
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher;
    private final RenderBuffers renderBuffers;
    private final Set<Long> dirtySections = new HashSet<>();
    private final Map<Long, List<BlockEntity>> sectionBlockEntities = new HashMap<>();
    private ClientLevel level;

    public LevelRenderer(Minecraft minecraft, EntityRenderDispatcher entityRenderDispatcher,
            BlockEntityRenderDispatcher blockEntityRenderDispatcher, RenderBuffers renderBuffers) {
        this.minecraft = minecraft;
        this.entityRenderDispatcher = entityRenderDispatcher;
        this.blockEntityRenderDispatcher = blockEntityRenderDispatcher;
        this.renderBuffers = renderBuffers;
    }

    public void m_109701_(ClientLevel level) {
        this.level = level;
        dirtySections.clear();
        sectionBlockEntities.clear();
    }

    public void m_109544_(BlockGetter level, BlockPos pos, BlockState old, BlockState state, int flags) {
        // Only the block's own section is marked and flags are ignored, while Minecraft marks
        // every section within one block of the position, so a change on a section edge also
        // dirties the neighbour.
        m_109770_(SectionPos.m_123171_(pos.m_123341_()), SectionPos.m_123171_(pos.m_123342_()), SectionPos.m_123171_(pos.m_123343_()));
    }

    // The stand-in level has no light engine: the sky is open (15) and a block's light is its own emission.
    public static int m_109541_(BlockAndTintGetter level, BlockPos pos) {
        return m_109537_(level, level.m_8055_(pos), pos);
    }

    public static int m_109537_(BlockAndTintGetter level, BlockState state, BlockPos pos) {
        return LightTexture.m_109885_(state.m_60791_(), 15);
    }

    // A section rebuild keeps the block entities in it that have a renderer
    private void rebuildDirtySections() {
        for (long key : dirtySections) {
            SectionPos section = SectionPos.m_123184_(key);
            int x = section.m_123170_() << 4, y = section.m_123206_() << 4, z = section.m_123222_() << 4;
            List<BlockEntity> found = new ArrayList<>();
            for (BlockPos pos : BlockPos.m_121976_(x, y, z, x + 15, y + 15, z + 15)) {
                BlockEntity be = level.m_7702_(pos);
                if (be != null && blockEntityRenderDispatcher.m_112265_(be) != null) found.add(be);
            }
            if (found.isEmpty()) sectionBlockEntities.remove(key);
            else sectionBlockEntities.put(key, found);
        }
        dirtySections.clear();
    }

    public void m_109770_(int sectionX, int sectionY, int sectionZ) {
        dirtySections.add(SectionPos.m_123209_(sectionX, sectionY, sectionZ));
    }

    private void stage(RenderLevelStageEvent.Stage stage, PoseStack pose, float partialTick, Camera camera) {
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, pose, partialTick, camera));
    }

    public void m_109599_(PoseStack pose, float partialTick, long nanoTime, boolean renderBlockOutline, Camera camera,
            GameRenderer gameRenderer, LightTexture lightTexture, Matrix4f projection) {
        if (level == null) return;
        // Oculus's LevelRenderer mixins run the loaded shader pack's pipeline through the level pass.
        IrisRenderingPipeline iris = IrisRenderingPipeline.getActive();
        if (iris != null) iris.beginLevelRendering();
        stage(RenderLevelStageEvent.Stage.AFTER_SKY, pose, partialTick, camera);
        // Sky and terrain are not drawn here and the block stages are only posted, whereas
        // Minecraft draws the matching chunk layers before each.
        stage(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, pose, partialTick, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_CUTOUT_MIPPED_BLOCKS_BLOCKS, pose, partialTick, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS, pose, partialTick, camera);
        Vec3 cam = camera.m_90583_();
        MultiBufferSource.BufferSource buffers = renderBuffers.m_110104_();
        boolean firstPerson = minecraft.f_91066_.m_92176_().m_90612_();
        // Every entity of the level is drawn, while Minecraft first skips those outside the
        // frustum or render distance.
        for (Entity entity : level.m_104735_()) {
            if (entity == camera.m_90592_() && firstPerson) continue;
            double x = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
            double y = Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_());
            double z = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());
            float yaw = Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_());
            // The stand-in level has no light engine: entities are drawn fully lit.
            entityRenderDispatcher.m_114384_(entity, x - cam.f_82479_, y - cam.f_82480_, z - cam.f_82481_, yaw,
                    partialTick, pose, buffers, LightTexture.m_109885_(15, 15));
        }
        rebuildDirtySections();
        // All found block entities are drawn, while Minecraft draws only those of sections in
        // view.
        for (List<BlockEntity> list : sectionBlockEntities.values()) {
            for (BlockEntity be : list) {
                BlockPos p = be.m_58899_();
                pose.m_85836_();
                pose.m_85837_(p.m_123341_() - cam.f_82479_, p.m_123342_() - cam.f_82480_, p.m_123343_() - cam.f_82481_);
                blockEntityRenderDispatcher.m_112267_(be, partialTick, pose, buffers);
                pose.m_85849_();
            }
        }
        buffers.m_109911_();
        stage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, pose, partialTick, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES, pose, partialTick, camera);
        if (iris != null) {
            iris.beginHand();
            iris.beginTranslucents();
        }
        stage(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, pose, partialTick, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS, pose, partialTick, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_PARTICLES, pose, partialTick, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_WEATHER, pose, partialTick, camera);
        if (iris != null) iris.finalizeLevelRendering();
    }
}
