// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.entity.LivingEntityRenderer (SRG names): poses the model, runs the layers, posts Forge's RenderLivingEvent.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M f_115290_;
    protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    public final boolean m_115326_(RenderLayer<T, M> layer) {
        return f_115291_.add(layer);
    }

    @Override
    public M m_7200_() {
        return f_115290_;
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers,
            int packedLight) {
        if (MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, this, partialTick, pose, buffers, packedLight))) {
            return;
        }
        pose.m_85836_();
        f_115290_.f_102610_ = entity.m_6162_();
        float netHeadYaw = Mth.m_14177_(entity.f_20885_ - entity.f_20883_);
        float headPitch = entity.f_19860_ + (entity.m_146909_() - entity.f_19860_) * partialTick;
        float ageInTicks = entity.f_19797_ + partialTick;
        float limbSpeed = entity.f_267362_.m_267711_(partialTick);
        float limbPosition = entity.f_267362_.m_267590_(partialTick);
        // The pose is not turned by the entity's body yaw here, nor scaled per entity; Minecraft
        // turns it by the body yaw before this flip and applies a per-entity scale after it.
        pose.m_85841_(-1.0F, -1.0F, 1.0F);
        pose.m_252880_(0.0F, -1.501F, 0.0F);
        f_115290_.m_6973_(entity, limbPosition, limbSpeed, ageInTicks, netHeadYaw, headPitch);
        // The overlay is always no tint here, unlike Minecraft, which picks it from the hurt and
        // death state so the model flashes red.
        int overlay = OverlayTexture.f_118083_;
        f_115290_.m_7695_(pose, buffers.m_6299_(f_115290_.m_103119_(m_5478_(entity))), packedLight, overlay,
                1.0F, 1.0F, 1.0F, 1.0F);
        if (!entity.m_5833_()) {
            for (RenderLayer<T, M> layer : f_115291_) {
                layer.m_6494_(pose, buffers, packedLight, entity, limbPosition, limbSpeed, partialTick, ageInTicks,
                        netHeadYaw, headPitch);
            }
        }
        pose.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, pose, buffers, packedLight);
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, this, partialTick, pose, buffers, packedLight));
    }
}
