/*
 * Draws a flare entity by rendering the burning proxy item model inside a pushed pose. The
 * rotations depend on whether the flare has settled: the entity supplies yaw, pitch and rest roll,
 * and the renderer adds a tumble driven by the tick count while the flare is in flight.
 */
package com.minefen.scp5ktacz.client.flare;

import com.minefen.scp5ktacz.flare.SignalFlareEntity;
import com.minefen.scp5ktacz.flare.SignalFlareRegistry;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Renders a thrown flare as its burning item model, tumbling in flight and resting when settled. */
public final class SignalFlareEntityRenderer extends EntityRenderer<SignalFlareEntity> {
    private final ItemRenderer items;

    public SignalFlareEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
        items = context.m_174025_();
        f_114477_ = 0.08f;
    }

    @Override
    public void m_7392_(SignalFlareEntity entity, float yaw, float partialTick,
                         PoseStack pose, MultiBufferSource buffers, int packedLight) {
        pose.m_85836_();
        // Settled flares keep a fixed pose: yaw about Y, then the stored roll about Z, with no
        // tick-based motion.
        if (entity.isSettled()) {
            pose.m_252781_(Axis.f_252436_.m_252977_(-entity.getVisualYaw()));
            pose.m_252781_(Axis.f_252403_.m_252977_(entity.getRestRoll()));
        } else {
            float renderYaw = entity.getVisualYaw();
            float pitch = entity.getVisualPitch();
            pose.m_252781_(Axis.f_252436_.m_252977_(-renderYaw));
            pose.m_252781_(Axis.f_252529_.m_252977_(pitch));
            // The tumble angle grows with tick count plus partialTick, so it advances smoothly
            // between ticks; at flight 10 it is 310° about Z and 130° about X.
            float flight = entity.f_19797_ + partialTick;
            pose.m_252781_(Axis.f_252403_.m_252977_(flight * 31.0f));
            pose.m_252781_(Axis.f_252529_.m_252977_(flight * 13.0f));
        }
        items.m_269128_(new ItemStack(SignalFlareRegistry.RENDER_BURNING.get()), ItemDisplayContext.GROUND,
                packedLight, OverlayTexture.f_118083_, pose, buffers, entity.m_9236_(), entity.m_19879_());
        // Popped before super.m_7392_ so the flare's rotations do not carry into anything the base
        // renderer draws.
        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTick, pose, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(SignalFlareEntity entity) {
        // Drawing goes through the item renderer above, so this texture location is not bound by
        // the code here.
        return TextureAtlas.f_118259_;
    }
}
