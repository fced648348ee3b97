// Stand-in for TACZ 1.1.x com.tacz.guns.client.renderer.entity.EntityBulletRenderer: draws a bullet as a tracer quad
// along its motion; the local player's own bullets start at the rendered muzzle in first person.
package com.tacz.guns.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.client.model.functional.MuzzleFlashRender;
import com.tacz.guns.entity.EntityKineticBullet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class EntityBulletRenderer extends EntityRenderer<EntityKineticBullet> {
    private static final ResourceLocation TRACER = new ResourceLocation("tacz", "textures/entity/basic_bullet.png");

    public EntityBulletRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(EntityKineticBullet bullet, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int light) {
        renderTracerAmmo(bullet, poseStack, buffer, light);
    }

    private void renderTracerAmmo(EntityKineticBullet bullet, PoseStack poseStack, MultiBufferSource buffer, int light) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (bullet.getFirstPersonRenderOffset() == null && bullet.m_19749_() == minecraft.f_91074_
                && minecraft.f_91066_.m_92176_().m_90612_() && MuzzleFlashRender.getMuzzlePosition() != null) {
            bullet.setFirstPersonRenderOffset(MuzzleFlashRender.getMuzzlePosition());
        }
        lambda$renderTracerAmmo$1(bullet, poseStack, buffer, light);
    }

    private void lambda$renderTracerAmmo$1(EntityKineticBullet bullet, PoseStack poseStack, MultiBufferSource buffer, int light) {
        poseStack.m_85836_();
        Vector3f offset = bullet.getFirstPersonRenderOffset();
        // The muzzle offset fades out over the bullet's first five ticks.
        float fade = Math.max(0, 1 - bullet.f_19797_ / 5f);
        if (offset != null && fade > 0) poseStack.m_252880_(offset.x * fade, offset.y * fade, offset.z * fade);
        Vec3 motion = bullet.m_20184_();
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        var consumer = buffer.m_6299_(RenderType.m_110473_(TRACER));
        float w = 0.02f;
        float[][] corners = {{-w, 0, 0}, {w, 0, 0}, {w, 1, 1}, {-w, 1, 0}};
        for (float[] c : corners) {
            Vector3f p = pose.transformPosition(new Vector3f((float) (-motion.f_82479_ * c[1]) + c[0], (float) (-motion.f_82480_ * c[1]),
                    (float) (-motion.f_82481_ * c[1])));
            consumer.m_5954_(p.x, p.y, p.z, 1, 0.9f, 0.6f, 1, c[2], c[1], 0, 0xF000F0, 0, 1, 0);
        }
        poseStack.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(EntityKineticBullet bullet) {
        return TRACER;
    }
}
