// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.entity.EntityRenderer (SRG names): base entity renderer (draws nothing itself).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected float f_114477_;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    /**
     * Empty; vanilla's render draws the entity's name tag when it is shown.
     */
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers,
            int packedLight) {
    }

    public abstract ResourceLocation m_5478_(T entity);
}
