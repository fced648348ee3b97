/*
 * Draws the muzzle-flash model on a held gun during hand rendering. render picks the shooter and
 * the flash frame for first-person or third-person contexts. It takes the muzzle transform from a
 * recent third-person capture, or else from the model's muzzle flash bone path. It then sizes the
 * flash from the gun's authored scale, whether the shot is suppressed, and the flash's age.
 * Finally it hands the matrices to drawPass twice, with different render types.
 */
package com.minefen.scp5ktacz.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.model.SlotModel;
import com.tacz.guns.client.model.bedrock.BedrockPart;
import com.tacz.guns.compat.oculus.OculusCompat;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class Scp5kMuzzleFlashRenderer {
    /**
     * One shared model instance draws both passes.
     */
    private static final SlotModel FLASH_MODEL = new SlotModel(true);

    private Scp5kMuzzleFlashRenderer() {}

    public static void render(PoseStack gunPose, ItemStack stack, ItemDisplayContext context,
                              int packedLight, int overlay, BedrockGunModel wrapper) {
        // Nothing is drawn in the shadow pass, or when the model has no authored muzzle_flash
        // node.
        if (!Scp5kFiringFx.enabled() || OculusCompat.isRenderShadow()) return;
        if (!Scp5kMuzzleSupport.hasFlash(wrapper)) return;

        boolean firstPerson = context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
        boolean thirdPerson = context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
        if (!firstPerson && !thirdPerson) return;

        LivingEntity shooter = firstPerson
                ? Minecraft.m_91087_().f_91074_
                : Scp5kThirdPersonMuzzleCapture.renderedEntity();
        if (shooter == null) return;

        // First person tries localFlash and falls back to flashFor; third person uses only
        // flashFor.
        Scp5kFiringFx.FlashFrame frame = firstPerson
                ? Scp5kFiringFx.localFlash(stack)
                : Scp5kFiringFx.flashFor(shooter, stack);
        if (frame == null && firstPerson) {
            frame = Scp5kFiringFx.flashFor(shooter, stack);
        }
        if (frame == null) return;

        Matrix3f normal = null;
        Matrix4f pose = null;

        // The matrices of a capture that matches this shooter and gun id are copied, so the later
        // steps work on their own instances.
        if (thirdPerson) {
            IGun gun = IGun.getIGunOrNull(stack);
            if (gun != null) {
                Scp5kThirdPersonMuzzleCapture.Sample capture =
                        Scp5kThirdPersonMuzzleCapture.recent(shooter, gun.getGunId(stack));
                if (capture != null) {
                    normal = new Matrix3f(capture.normal());
                    pose = new Matrix4f(capture.pose());
                }
            }
        }

        // Fallback path: each part of the muzzle flash path is applied to gunPose between a push
        // and a pop. The matrices are copied before the pop, and the pop in finally returns
        // gunPose to the state the caller passed in, even if a part throws.
        if (pose == null || normal == null) {
            List<BedrockPart> muzzleFlashPath = wrapper.getMuzzleFlashPosPath();
            if (muzzleFlashPath == null || muzzleFlashPath.isEmpty()) return;

            gunPose.m_85836_();
            try {
                for (BedrockPart part : muzzleFlashPath) {
                    part.translateAndRotateAndScale(gunPose);
                }
                normal = new Matrix3f(gunPose.m_85850_().m_252943_());
                pose = new Matrix4f(gunPose.m_85850_().m_252922_());
            } finally {
                gunPose.m_85849_();
            }
        }

        float authoredScale = TimelessAPI.getGunDisplay(stack)
                .map(display -> display.getMuzzleFlash() == null ? 1.0F : display.getMuzzleFlash().getScale())
                .orElse(1.0F);
        // The authored scale is held between 0.1 and 2, then multiplied by 0.29 when suppressed or
        // 0.56 otherwise. An authored 3.0 without suppression gives 2.0 * 0.56 = 1.12.
        float scale = Math.max(0.1F, Math.min(2.0F, authoredScale))
                * (frame.suppressed() ? 0.29F : 0.56F);

        // Grow the flash in over its first 25 ms.
        float ageMs = Math.max(0.0F, (System.nanoTime() - frame.startNanos()) / 1_000_000.0F);
        // At 10 ms the factor is 0.4; a start time in the future counts as age 0.
        scale *= Math.min(1.0F, ageMs / 25.0F);

        // An age of zero gives a scale of zero, so nothing is drawn at the first instant.
        if (scale <= 0.0F) return;

        MultiBufferSource.BufferSource buffer = Minecraft.m_91087_().m_91269_().m_110104_();

        drawPass(buffer, normal, pose, frame, scale, -1.00,
                RenderType.m_110473_(frame.texture()), packedLight, overlay);

        // The second pass uses half the scale and a slightly smaller offset.
        drawPass(buffer, normal, pose, frame, scale * 0.50F, -0.90,
                RenderType.m_110436_(frame.texture(), 1.0F, 1.0F), packedLight, overlay);
    }

    /**
     * Starts from a new PoseStack and multiplies its normal and pose by the given matrices. It
     * then scales, rotates about Axis.f_252403_ by frame.rotation(), and translates by localY.
     * Because the translation comes last, localY is measured in the scaled, rotated frame, so
     * halving the scale also halves the offset.
     */
    private static void drawPass(MultiBufferSource.BufferSource buffer, Matrix3f normal, Matrix4f pose,
                                 Scp5kFiringFx.FlashFrame frame, float scale, double localY,
                                 RenderType renderType, int packedLight, int overlay) {
        PoseStack local = new PoseStack();
        local.m_85850_().m_252943_().mul(normal);
        local.m_85850_().m_252922_().mul(pose);
        local.m_85841_(scale, scale, scale);
        local.m_252781_(Axis.f_252403_.m_252977_(frame.rotation()));
        local.m_85837_(0.0, localY, 0.0);
        FLASH_MODEL.m_7695_(local, buffer.m_6299_(renderType),
                packedLight, overlay, 1.0F, 1.0F, 1.0F, 1.0F);
    }
}
