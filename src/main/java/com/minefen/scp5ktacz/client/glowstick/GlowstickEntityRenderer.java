/*
 * Draws the glowstick entity without a model of its own, by handing an item stack of
 * GLOWSTICK_RENDER to the item renderer taken from the provider context in the GROUND display
 * context. A settled entity is posed from its stored rest yaw and roll, while one still in flight
 * tumbles at a rate tied to its age. All transforms sit between m_85836_ and m_85849_ on the pose
 * stack, so the base class call at the end receives the stack as it was on entry.
 */
package com.minefen.scp5ktacz.client.glowstick;

import com.minefen.scp5ktacz.glowstick.GlowstickEntity;
import com.minefen.scp5ktacz.glowstick.GlowstickRegistry;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class GlowstickEntityRenderer extends EntityRenderer<GlowstickEntity> {
    private final ItemRenderer items;

    public GlowstickEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
        // The item renderer from the context is stored once and reused for every entity this
        // renderer draws.
        this.items = context.m_174025_();
        this.f_114477_ = 0.1F;
    }

    @Override
    public void m_7392_(GlowstickEntity entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        pose.m_85836_();
        // Settled branch: after the -0.07 offset on the second axis, the rest yaw, a fixed -90
        // degree turn about Axis.f_252403_ and the rest roll are applied in that order; each
        // rotation acts on the frame left by the one before, so swapping them gives a different
        // resting pose.
        if (entity.isSettled()) {
            pose.m_85837_(0.0, -0.07, 0.0);
            pose.m_252781_(Axis.f_252436_.m_252977_(entity.getRestYaw()));
            pose.m_252781_(Axis.f_252403_.m_252977_(-90.0F));
            pose.m_252781_(Axis.f_252436_.m_252977_(entity.getRestRoll()));
        } else {
            // In flight the angle comes from the tick count f_19797_ plus partialTick, so the spin
            // advances between ticks: at 10.5 ticks the item is turned 325.5 degrees about
            // Axis.f_252403_ and 136.5 degrees about Axis.f_252529_, after the heading from
            // m_14189_ over f_19859_ and m_146908_.
            float flight = entity.f_19797_ + partialTick;
            pose.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_())));
            pose.m_252781_(Axis.f_252403_.m_252977_(flight * 31.0F));
            pose.m_252781_(Axis.f_252529_.m_252977_(flight * 13.0F));
        }
        // The drawn stack is always GLOWSTICK_RENDER, not anything the entity carries, with the
        // incoming light value and OverlayTexture.f_118083_.
        this.items.m_269128_(new ItemStack(GlowstickRegistry.GLOWSTICK_RENDER.get()), ItemDisplayContext.GROUND, packedLight, OverlayTexture.f_118083_, pose, buffers, entity.m_9236_(), entity.m_19879_());
        pose.m_85849_();
        // Called after m_85849_, so the base class works from the pose as it was on entry.
        super.m_7392_(entity, entityYaw, partialTick, pose, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(GlowstickEntity entity) {
        // Returns the fixed atlas constant for every entity, whatever its state.
        return TextureAtlas.f_118259_;
    }
}
