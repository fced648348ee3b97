// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.LevelRenderer (SRG names): the level pass of a frame: Forge render stages in order, entities through their renderers; sections marked dirty are kept.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.SectionPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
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
        stage(RenderLevelStageEvent.Stage.AFTER_SKY, pose, partialTick, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, pose, partialTick, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_CUTOUT_MIPPED_BLOCKS_BLOCKS, pose, partialTick, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS, pose, partialTick, camera);
        Vec3 cam = camera.m_90583_();
        MultiBufferSource.BufferSource buffers = renderBuffers.m_110104_();
        boolean firstPerson = minecraft.f_91066_.m_92176_().m_90612_();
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
        buffers.m_109911_();
        stage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, pose, partialTick, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES, pose, partialTick, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, pose, partialTick, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS, pose, partialTick, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_PARTICLES, pose, partialTick, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_WEATHER, pose, partialTick, camera);
    }
}
