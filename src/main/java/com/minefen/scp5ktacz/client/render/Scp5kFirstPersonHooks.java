/*
 * Adjusts the final first-person gun pose and records where its muzzle and optic point, for use
 * outside rendering through Scp5kRenderState. applyFinalTransform runs the steps in a fixed order:
 * optic depth shift, then light-weapon sight-ray rotation, then the two captures, then
 * Scp5kViewmodelManipulation. The captures push the pose stack, walk the model's bone paths, copy
 * the resulting matrix and pop again, so the pose seen by later rendering is unchanged. Captured
 * directions are converted from the weapon-model FOV to the world FOV, so a ray drawn in the
 * narrower or wider viewmodel projection lines up with world space. Config values are read through
 * SyncedServerConfig, falling back to defaults when absent or failing.
 */
package com.minefen.scp5ktacz.client.render;

import com.minefen.scp5ktacz.client.Scp5kFovEvents;
import com.minefen.scp5ktacz.client.Scp5kViewmodelManipulation;
import com.minefen.scp5ktacz.client.Scp5kWeaponMotion;
import com.minefen.scp5ktacz.client.compat.taczexpands.TaczExpandsOpticPolicy;
import com.minefen.scp5ktacz.client.variablezoom.VariableZoomScopeEffect;
import com.minefen.scp5ktacz.config.Scp5kWeaponMotionConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.nbt.AttachmentItemDataAccessor;
import com.tacz.guns.client.model.BedrockAttachmentModel;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.model.bedrock.BedrockPart;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.client.resource.index.ClientAttachmentIndex;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeConfigSpec;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Hooks applied to the final first-person gun pose: optic eye relief, the light-weapon ADS sight-ray
 * rotation, and capture of the rendered muzzle and optic sight rays.
 */
public final class Scp5kFirstPersonHooks {
    /**
     * Both pose changes happen before the captures, so the recorded muzzle and sight rays include
     * the eye-relief shift and the sight-ray rotation. Scp5kViewmodelManipulation.applyVisual runs
     * last, so the captured rays do not include its change.
     */
    public static void applyFinalTransform(
            LocalPlayer player,
            ItemStack stack,
            PoseStack poseStack,
            BedrockGunModel model,
            float aimingProgress,
            float refitProgress
    ) {
        applyOpticPresentation(player, stack, poseStack, aimingProgress, refitProgress);
        applyLightAdsSightRay(player, poseStack, aimingProgress, refitProgress);
        captureRenderedMuzzle(stack, poseStack, model);
        captureRenderedOpticSightRay(stack, poseStack, model);
        Scp5kViewmodelManipulation.applyVisual(poseStack, aimingProgress, refitProgress);
    }

    private static void applyOpticPresentation(
            LocalPlayer player,
            ItemStack stack,
            PoseStack poseStack,
            float aimingProgress,
            float refitProgress
    ) {
        if (player == null || stack == null || poseStack == null) {
            return;
        }

        // These two config fields are passed straight to SyncedServerConfig.get rather than
        // through getBoolean, so they are null-checked here first.
        if (Scp5kWeaponMotionConfig.ENABLED == null
                || !SyncedServerConfig.get(Scp5kWeaponMotionConfig.ENABLED)) {
            return;
        }

        if (Scp5kWeaponMotionConfig.OPTIC_PRESENTATION_ENABLED == null
                || !SyncedServerConfig.get(Scp5kWeaponMotionConfig.OPTIC_PRESENTATION_ENABLED)) {
            return;
        }

        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) {
            return;
        }

        // An empty mounted scope id falls back to the gun's built-in scope. The method only
        // proceeds when one of the two is present.
        ResourceLocation scopeId = gun.getAttachmentId(stack, AttachmentType.SCOPE);
        if (DefaultAssets.isEmptyAttachmentId(scopeId)) {
            scopeId = gun.getBuiltInAttachmentId(stack, AttachmentType.SCOPE);
        }
        if (DefaultAssets.isEmptyAttachmentId(scopeId)) {
            return;
        }

        Optional<ClientAttachmentIndex> optional = TimelessAPI.getClientAttachmentIndex(scopeId);
        if (optional.isEmpty()) {
            return;
        }

        ClientAttachmentIndex index = optional.get();
        // The smoothed aim progress is multiplied by one minus the clamped refit progress, so the
        // shift fades out while refitting. Example: aimingProgress 0.5 gives smooth01 0.5, and
        // refit 0 gives aim 0.5.
        float aim = smooth01(aimingProgress)
                * (1.0F - Mth.m_14036_(refitProgress, 0.0F, 1.0F));

        if (aim <= 0.0001F) {
            return;
        }

        // When depthScale is 1, getScopeViewDepthCorrection returns 0 and only eye relief moves
        // the model. Example: a sight-only optic at aim 0.5 gives forward = -0.045 * 1 * 0.5 =
        // -0.0225.
        float depthScale = getTaczDefaultLightSightDepthScale(player, stack, scopeId, index);
        float forward = getScopeViewDepthCorrection(stack, gun, index, depthScale) * aim;
        double relief;
        // The hybrid case is tested first, because an index that is both sight and scope would
        // otherwise take the sight-only branch.
        if (index.isSight() && index.isScope()) {
            relief = getDouble(Scp5kWeaponMotionConfig.OPTIC_HYBRID_EYE_RELIEF, 0.022D);
        } else if (index.isSight()) {
            relief = getDouble(Scp5kWeaponMotionConfig.OPTIC_SIGHT_EYE_RELIEF, 0.045D);
        } else {
            relief = getDouble(Scp5kWeaponMotionConfig.OPTIC_SCOPE_EYE_RELIEF, 0.012D);
        }
        forward -= (float) (relief * depthScale * aim);

        if (!Float.isFinite(forward) || Math.abs(forward) <= 0.000001F) {
            return;
        }

        // m32 is the z translation of the final pose. Adding to it directly moves the model along
        // the outer (camera) z axis, unaffected by the model's own rotation. A translate call
        // would instead move it along the rotated local axis.
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        matrix.m32(matrix.m32() + forward);
    }

    /**
     * Returns the z offset of the current scope view node from its camera origin, scaled by how
     * much depthScale shrinks depth. A scale of 0.9999 or more yields 0.
     */
    private static float getScopeViewDepthCorrection(
            ItemStack stack,
            IGun gun,
            ClientAttachmentIndex index,
            float depthScale
    ) {
        if (depthScale >= 0.9999F) {
            return 0.0F;
        }

        BedrockAttachmentModel model = index.getAttachmentModel();
        int[] views = index.getViews();
        if (model == null || views == null || views.length == 0) {
            return 0.0F;
        }

        CompoundTag tag = gun.getAttachmentTag(stack, AttachmentType.SCOPE);
        int zoomNumber = AttachmentItemDataAccessor.getZoomNumberFromTag(tag);
        // The zoom number is wrapped into the views array with floorMod, so it is never out of
        // range, even when negative. The view entries are 1-based. Example: views {1, 2} with
        // zoomNumber 3 gives floorMod 1, views[1] = 2, viewIndex 1.
        int viewIndex = views[Math.floorMod(zoomNumber, views.length)] - 1;
        try {
            List<BedrockPart> viewPath = model.getScopeViewPath(viewIndex);
            if (viewPath == null || viewPath.isEmpty()) {
                return 0.0F;
            }
            // Example: a camera z of -0.1 with depthScale 0.8 returns 0.1 * 0.2 = 0.02.
            float scopeViewCameraZ = getPositioningNodeInverse(viewPath).m32();
            return Float.isFinite(scopeViewCameraZ)
                    ? -scopeViewCameraZ * (1.0F - depthScale)
                    : 0.0F;
        } catch (RuntimeException ignored) {
            return 0.0F;
        }
    }

    /**
     * Returns a factor in [0.35, 1] by which optic depth is scaled. It is 1 unless all of these
     * hold: the scope is in the tacz namespace, it is a sight, the player is using a
     * light-handling weapon, legacy low-magnification is in effect (automatic or configured), and
     * compensation is enabled.
     */
    private static float getTaczDefaultLightSightDepthScale(
            LocalPlayer player,
            ItemStack stack,
            ResourceLocation scopeId,
            ClientAttachmentIndex index
    ) {
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) {
            return 1.0F;
        }

        boolean automaticLegacy = TaczExpandsOpticPolicy.shouldUseLegacyLowMagnification(stack, gun, index);
        boolean configuredLegacy = getBoolean(Scp5kWeaponMotionConfig.LIGHT_OPTIC_MATCH_IRON_MODEL_FOV_ENABLED, false);

        if (!"tacz".equals(scopeId.m_135827_())
                || !index.isSight()
                || !Scp5kWeaponMotion.isLightHandlingWeapon(player)
                || (!automaticLegacy && !configuredLegacy)
                || !getBoolean(Scp5kWeaponMotionConfig.LIGHT_TACZ_OPTIC_DEPTH_COMPENSATION_ENABLED, true)) {
            return 1.0F;
        }

        float[] viewsFov = index.getViewsFov();
        if (viewsFov == null || viewsFov.length == 0) {
            return 1.0F;
        }

        int zoomNumber = AttachmentItemDataAccessor.getZoomNumberFromTag(gun.getAttachmentTag(stack, AttachmentType.SCOPE));
        float originalOpticFov = viewsFov[Math.floorMod(zoomNumber, viewsFov.length)];
        // Pure sights are raised to at least the configured minimum model FOV (default 45) before
        // comparison. Hybrid sight-scopes keep their listed FOV.
        if (index.isSight() && !index.isScope()) {
            originalOpticFov = Math.max(
                    originalOpticFov,
                    (float) getDouble(Scp5kWeaponMotionConfig.OPTIC_SIGHT_MIN_MODEL_FOV, 45.0D)
            );
        }

        // Without a gun display, the iron-sight FOV equals the optic FOV. The blend then cannot
        // exceed it, and the method returns 1.
        float ironModelFov = TimelessAPI.getGunDisplay(stack)
                .map(GunDisplayInstance::getZoomModelFov)
                .orElse(originalOpticFov);
        float strength = (float) Mth.m_14008_(
                getDouble(Scp5kWeaponMotionConfig.LIGHT_OPTIC_MATCH_IRON_MODEL_FOV_STRENGTH, 1.0D),
                0.0D,
                1.0D
        );
        float synced = Mth.m_14179_(strength, originalOpticFov, ironModelFov);
        // Compensation applies only when the blended FOV is wider than the optic's own. A narrower
        // or equal target leaves depth unchanged.
        if (synced <= originalOpticFov + 0.01F) {
            return 1.0F;
        }

        double oldTan = Math.tan(Math.toRadians(originalOpticFov * 0.5F));
        double newTan = Math.tan(Math.toRadians(synced * 0.5F));
        // The negated comparison also rejects NaN tangents.
        if (!(oldTan > 0.000001D) || !(newTan > 0.000001D)) {
            return 1.0F;
        }

        // The ratio of half-angle tangents shrinks depth so the optic keeps its apparent size in
        // the wider FOV. Example: optic 45 and synced 70 give tan(22.5) / tan(35), about 0.4142 /
        // 0.7002, which is 0.59. With strength 1 that value is returned.
        float ideal = Mth.m_14036_((float) (oldTan / newTan), 0.35F, 1.0F);
        float compensation = (float) Mth.m_14008_(
                getDouble(Scp5kWeaponMotionConfig.LIGHT_TACZ_OPTIC_DEPTH_COMPENSATION_STRENGTH, 1.0D),
                0.0D,
                1.0D
        );
        return Mth.m_14179_(compensation, 1.0F, ideal);
    }

    /**
     * Turns the whole gun pose by a yaw and pitch from Scp5kWeaponMotion, scaled by the ADS blend
     * and faded out by refit progress.
     */
    public static void applyLightAdsSightRay(LocalPlayer player, PoseStack poseStack, float aimingProgress, float refitProgress) {
        float ads = Scp5kWeaponMotion.getLightAdsSightRayBlend(player, aimingProgress)
                * (1.0F - Mth.m_14036_(refitProgress, 0.0F, 1.0F));
        if (ads <= 0.001F) {
            return;
        }

        float yawDegrees = Scp5kWeaponMotion.getLightAdsSightRayYaw(player) * ads;
        float pitchDegrees = Scp5kWeaponMotion.getLightAdsSightRayPitch(player) * ads;
        if (!Float.isFinite(yawDegrees) || !Float.isFinite(pitchDegrees)
                || (Math.abs(yawDegrees) <= 0.0001F && Math.abs(pitchDegrees) <= 0.0001F)) {
            return;
        }

        float yaw = (float) Math.toRadians(-yawDegrees);
        float pitch = (float) Math.toRadians(-pitchDegrees);

        Matrix4f cameraRotation = new Matrix4f().identity()
                .rotateY(yaw)
                .rotateX(pitch);
        // The rotation is multiplied on the left of the existing pose, so it turns the
        // already-placed model about the camera origin rather than about the model's own pivot.
        poseStack.m_85850_().m_252922_().set(cameraRotation.mul(new Matrix4f(poseStack.m_85850_().m_252922_())));

        Matrix3f normalRotation = new Matrix3f().identity()
                .rotateY(yaw)
                .rotateX(pitch);
        // The normal matrix gets the same rotation, so lighting on the rotated model stays
        // consistent with its positions.
        poseStack.m_85850_().m_252943_().set(normalRotation.mul(new Matrix3f(poseStack.m_85850_().m_252943_())));
    }

    /**
     * Records the world direction through the current scope view node, or clears the stored sight
     * whenever any required piece (gun, scope, index, model, view path) is missing or fails.
     */
    private static void captureRenderedOpticSightRay(ItemStack stack, PoseStack poseStack, BedrockGunModel gunModel) {
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null || poseStack == null || gunModel == null) {
            Scp5kRenderState.clearOpticSight();
            return;
        }

        ResourceLocation scopeId = gun.getAttachmentId(stack, AttachmentType.SCOPE);
        if (DefaultAssets.isEmptyAttachmentId(scopeId)) {
            scopeId = gun.getBuiltInAttachmentId(stack, AttachmentType.SCOPE);
        }
        if (DefaultAssets.isEmptyAttachmentId(scopeId)) {
            Scp5kRenderState.clearOpticSight();
            return;
        }

        Optional<ClientAttachmentIndex> optional = TimelessAPI.getClientAttachmentIndex(scopeId);
        if (optional.isEmpty()) {
            Scp5kRenderState.clearOpticSight();
            return;
        }

        ClientAttachmentIndex index = optional.get();
        BedrockAttachmentModel attachmentModel = index.getAttachmentModel();
        int[] views = index.getViews();
        List<BedrockPart> scopePosPath = gunModel.getScopePosPath();
        if (attachmentModel == null || views == null || views.length == 0 || scopePosPath == null || scopePosPath.isEmpty()) {
            Scp5kRenderState.clearOpticSight();
            return;
        }

        CompoundTag tag = gun.getAttachmentTag(stack, AttachmentType.SCOPE);
        int zoomNumber = AttachmentItemDataAccessor.getZoomNumberFromTag(tag);
        int viewIndex = views[Math.floorMod(zoomNumber, views.length)] - 1;
        List<BedrockPart> scopeViewPath;
        try {
            scopeViewPath = attachmentModel.getScopeViewPath(viewIndex);
        } catch (RuntimeException ignored) {
            Scp5kRenderState.clearOpticSight();
            return;
        }
        if (scopeViewPath == null || scopeViewPath.isEmpty()) {
            Scp5kRenderState.clearOpticSight();
            return;
        }

        // The gun's scope mount path is applied before the attachment's view path, because the
        // view node is positioned relative to the mounted scope.
        poseStack.m_85836_();
        for (BedrockPart part : scopePosPath) {
            part.translateAndRotateAndScale(poseStack);
        }
        for (BedrockPart part : scopeViewPath) {
            part.translateAndRotateAndScale(poseStack);
        }

        Matrix4f pose = new Matrix4f(poseStack.m_85850_().m_252922_());
        poseStack.m_85849_();

        // The view node's origin is sampled first. If it is not finite or not in front of the
        // camera (z not below -0.0001), a point one unit along the node's -z axis is used instead.
        Vector3f samplePoint = new Vector3f(pose.m30(), pose.m31(), pose.m32());
        if (!isFinite(samplePoint) || -samplePoint.z() <= 0.0001F) {
            samplePoint.set(0.0F, 0.0F, -1.0F);
            pose.transformPosition(samplePoint);
        }

        // When point projection fails, the node's -z direction is reprojected instead. In the
        // legacy or disabled cases that direction is stored as transformed.
        Vector3f worldRay = projectModelPointToWorld(samplePoint);
        if (worldRay == null) {
            Vector3f ray = new Vector3f(0.0F, 0.0F, -1.0F);
            pose.transformDirection(ray);
            worldRay = reprojectModelRayToWorld(stack, ray);
        }
        Scp5kRenderState.setOpticSightDirection(worldRay);
    }

    /**
     * Converts a camera-space point seen through the model FOV into a unit ray in world FOV. It
     * divides by depth to get normalized coordinates, then rebuilds a ray at depth 1 using the
     * world half-tangent. Example: model FOV 70, world FOV 90, point (0.1, 0, -1): the aspect
     * cancels, x becomes 0.1 * 1 / 0.7002, about 0.143, and the ray (0.143, 0, -1) is normalized.
     */
    private static Vector3f projectModelPointToWorld(Vector3f point) {
        if (!isFinite(point) || -point.z() <= 0.00001F) {
            return null;
        }

        try {
            double modelFov = Scp5kFovEvents.getFinalWeaponModelFov();
            double worldFov = VariableZoomScopeEffect.getEffectiveWorldFov();
            // Limiting both FOVs to the open range 1 to 179 degrees keeps the half-angle tangents
            // finite and positive.
            if (!Double.isFinite(modelFov) || !Double.isFinite(worldFov)
                    || modelFov <= 1.0D || modelFov >= 179.0D
                    || worldFov <= 1.0D || worldFov >= 179.0D) {
                return null;
            }

            Minecraft minecraft = Minecraft.m_91087_();
            int width = minecraft.m_91268_().m_85441_();
            int height = minecraft.m_91268_().m_85442_();
            if (width <= 0 || height <= 0) {
                return null;
            }

            double modelHalfTan = Math.tan(Math.toRadians(modelFov * 0.5D));
            double worldHalfTan = Math.tan(Math.toRadians(worldFov * 0.5D));
            if (modelHalfTan <= 0.0000001D || worldHalfTan <= 0.0000001D) {
                return null;
            }

            double aspect = (double) width / (double) height;
            double forward = -point.z();
            double ndcX = point.x() / (forward * aspect * modelHalfTan);
            double ndcY = point.y() / (forward * modelHalfTan);
            if (!Double.isFinite(ndcX) || !Double.isFinite(ndcY)) {
                return null;
            }

            Vector3f ray = new Vector3f(
                    (float) (ndcX * aspect * worldHalfTan),
                    (float) (ndcY * worldHalfTan),
                    -1.0F
            );
            if (!isFinite(ray) || ray.lengthSquared() <= 0.00000001F) {
                return null;
            }
            ray.normalize();
            return ray;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    private static boolean isFinite(Vector3f vector) {
        return vector != null
                && Float.isFinite(vector.x())
                && Float.isFinite(vector.y())
                && Float.isFinite(vector.z());
    }

    /**
     * Records the muzzle flash node's position, forward direction and raw depth. Scp5kRenderState
     * is cleared when the path is empty or the direction degenerates.
     */
    public static void captureRenderedMuzzle(ItemStack stack, PoseStack poseStack, BedrockGunModel model) {
        List<BedrockPart> path = model.getMuzzleFlashPosPath();
        if (path == null || path.isEmpty()) {
            Scp5kRenderState.clear();
            return;
        }

        poseStack.m_85836_();
        for (BedrockPart part : path) {
            part.translateAndRotateAndScale(poseStack);
        }

        Matrix4f pose = new Matrix4f(poseStack.m_85850_().m_252922_());
        poseStack.m_85849_();

        // rawForward keeps the unscaled distance in front of the camera. The stored z is rescaled
        // separately below.
        float rawForward = -pose.m32();
        float normalizedMuzzleZ = pose.m32();
        try {
            double itemFov = Scp5kFovEvents.getFinalWeaponModelFov();
            double worldFov = VariableZoomScopeEffect.getEffectiveWorldFov();
            double worldHalfTangent = Math.tan((worldFov * 0.5D) * Math.PI / 180.0D);
            if (Math.abs(worldHalfTangent) > 0.0000001D) {
                double itemHalfTangent = Math.tan((itemFov * 0.5D) * Math.PI / 180.0D);
                // The depth is multiplied by the item-to-world half-tangent ratio. Example: item
                // FOV 70 and world FOV 90 give a ratio of about 0.7002, so z -1.0 becomes about
                // -0.70.
                normalizedMuzzleZ *= (float) (itemHalfTangent / worldHalfTangent);
            }
        } catch (RuntimeException ignored) {
            // Keep the unscaled muzzle depth if the FOV values are unavailable.
        }

        Vector3f position = new Vector3f(pose.m30(), pose.m31(), normalizedMuzzleZ);
        Vector3f direction = new Vector3f(0.0F, 0.0F, -1.0F);
        pose.transformDirection(direction);
        if (!Float.isFinite(direction.x())
                || !Float.isFinite(direction.y())
                || !Float.isFinite(direction.z())
                || direction.lengthSquared() <= 0.000001F) {
            Scp5kRenderState.clear();
            return;
        }
        direction.normalize();

        // A direction pointing toward the camera (positive z) is flipped, so the stored ray always
        // faces forward.
        if (direction.z() > 0.0F) {
            direction.negate();
        }
        direction = reprojectModelRayToWorld(stack, direction);
        Scp5kRenderState.set(position, direction, rawForward);
    }

    /**
     * Re-expresses a model-space direction under the world FOV. The input is returned unchanged
     * when legacy optics apply, reprojection is disabled, the FOVs or window size are out of
     * range, or the ray does not point forward.
     */
    private static Vector3f reprojectModelRayToWorld(ItemStack stack, Vector3f modelDirection) {
        if (TaczExpandsOpticPolicy.shouldUseLegacyLowMagnification(stack)) {
            // Legacy low-magnification optics keep the model-space ray unchanged.
            return modelDirection;
        }
        if (!getBoolean(Scp5kWeaponMotionConfig.VISUAL_FOV_REPROJECTION_ENABLED, true)) {
            return modelDirection;
        }

        try {
            double modelFov = Scp5kFovEvents.getFinalWeaponModelFov();
            double worldFov = VariableZoomScopeEffect.getEffectiveWorldFov();
            if (!Double.isFinite(modelFov) || !Double.isFinite(worldFov)
                    || modelFov <= 1.0D || modelFov >= 179.0D
                    || worldFov <= 1.0D || worldFov >= 179.0D) {
                return modelDirection;
            }

            Minecraft minecraft = Minecraft.m_91087_();
            int width = minecraft.m_91268_().m_85441_();
            int height = minecraft.m_91268_().m_85442_();
            if (width <= 0 || height <= 0) {
                return modelDirection;
            }

            // Only rays with a forward component (negative z) can be divided by depth. The negated
            // test also rejects NaN.
            double forward = -modelDirection.z();
            if (!(forward > 0.00001D)) {
                return modelDirection;
            }

            double modelHalfTan = Math.tan(Math.toRadians(modelFov * 0.5D));
            double worldHalfTan = Math.tan(Math.toRadians(worldFov * 0.5D));
            if (modelHalfTan <= 0.0000001D || worldHalfTan <= 0.0000001D) {
                return modelDirection;
            }

            double aspect = (double) width / (double) height;
            double ndcX = modelDirection.x() / (forward * aspect * modelHalfTan);
            double ndcY = modelDirection.y() / (forward * modelHalfTan);
            if (!Double.isFinite(ndcX) || !Double.isFinite(ndcY)) {
                return modelDirection;
            }

            Vector3f projected = new Vector3f(
                    (float) (ndcX * aspect * worldHalfTan),
                    (float) (ndcY * worldHalfTan),
                    -1.0F
            );
            if (!Float.isFinite(projected.x())
                    || !Float.isFinite(projected.y())
                    || projected.lengthSquared() <= 0.00000001F) {
                return modelDirection;
            }
            projected.normalize();

            // Strength is clamped to [0, 1.5]. Near 0 the model ray is kept and near 1 the
            // projected ray is returned. Other values interpolate, and values above 1 go past the
            // projected ray. A zero-length blend falls back to the projected ray.
            float strength = (float) Mth.m_14008_(
                    getDouble(Scp5kWeaponMotionConfig.VISUAL_FOV_REPROJECTION_STRENGTH, 1.0D),
                    0.0D,
                    1.5D
            );
            if (strength <= 0.0001F) {
                return modelDirection;
            }
            if (Math.abs(strength - 1.0F) <= 0.0001F) {
                return projected;
            }

            Vector3f blended = new Vector3f(modelDirection).lerp(projected, strength);
            return blended.lengthSquared() > 0.00000001F ? blended.normalize() : projected;
        } catch (RuntimeException ignored) {
            return modelDirection;
        }
    }

    /**
     * Builds a matrix by walking the bone path from its last part back to its first, appending
     * each part's rotations and its negated pivot offset in sixteenths. A part without a parent
     * gets an extra 1.5 on y. Only the m32 of the result is read here.
     */
    private static Matrix4f getPositioningNodeInverse(List<BedrockPart> nodePath) {
        Matrix4f matrix = new Matrix4f().identity();
        for (int i = nodePath.size() - 1; i >= 0; --i) {
            BedrockPart part = nodePath.get(i);
            matrix.rotate(Axis.f_252495_.m_252961_(part.xRot));
            matrix.rotate(Axis.f_252392_.m_252961_(part.yRot));
            matrix.rotate(Axis.f_252393_.m_252961_(part.zRot));
            if (part.getParent() != null) {
                matrix.translate(-part.x / 16.0F, -part.y / 16.0F, -part.z / 16.0F);
            } else {
                matrix.translate(-part.x / 16.0F, 1.5F - part.y / 16.0F, -part.z / 16.0F);
            }
        }
        return matrix;
    }


    /**
     * Smoothstep 3x^2 - 2x^3 of the clamped input. Example: 0.25 gives 0.0625 * 2.5 = 0.15625.
     */
    private static float smooth01(float value) {
        float x = Mth.m_14036_(value, 0.0F, 1.0F);
        return x * x * (3.0F - 2.0F * x);
    }

    /**
     * Returns the fallback both when the config field is null and when reading it throws.
     */
    private static boolean getBoolean(ForgeConfigSpec.BooleanValue value, boolean fallback) {
        try {
            return value == null ? fallback : SyncedServerConfig.get(value);
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * Same fallback rule as getBoolean, for double values.
     */
    private static double getDouble(ForgeConfigSpec.DoubleValue value, double fallback) {
        try {
            return value == null ? fallback : SyncedServerConfig.get(value);
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * Private constructor, since the class holds only static methods.
     */
    private Scp5kFirstPersonHooks() {
    }
}
