/*
 * Defers scope-lens drawing while a shader pack is in use and compositing is on. captureGeometry
 * records one DeferredLens per eligible ocular path, and renderAfterOculusFinal later replays
 * them. The static LENSES list is the only state the two share: the replay copies and empties it,
 * and clear empties it, so each captured lens is drawn at most once. For each lens the replay
 * writes the ocular mesh into the stencil buffer and inverts that value inside a circular fan. It
 * then blits the captured scope view wherever the inverted value remains and draws the division
 * mesh under the same test. Every GL state the replay touches is read first and restored in a
 * finally block.
 */
package com.minefen.scp5ktacz.client.variablezoom;

import com.minefen.scp5ktacz.client.compat.oculus.OculusScopeCompat;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.client.model.bedrock.BedrockPart;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/**
 * Captures the TACZ scope lens geometry during the world pass while a shader pack is in use and
 * replays it after the Oculus final pass, blitting the captured scope view through a stencil
 * shaped by the ocular mesh and a circular aperture.
 */
public final class ScopePipDeferredOculusOverlay {
    /**
     * Everything one ocular needs at replay time: its part paths, frozen copies of the pose,
     * normal, projection and model-view matrices, the render parameters, the aperture centre and
     * radius in fan space, and the stencil value that identifies the lens.
     */
    private record DeferredLens(
            List<BedrockPart> ocularPath,
            List<BedrockPart> divisionPath,
            Matrix4f basePose,
            Matrix3f baseNormal,
            Matrix4f projection,
            Matrix4f modelView,
            ItemDisplayContext context,
            RenderType renderType,
            int light,
            int overlay,
            float centerX,
            float centerY,
            float centerZ,
            float radius,
            int stencilBase) {}

    /**
     * Pending lenses, appended by captureGeometry and emptied by renderAfterOculusFinal or clear;
     * the list has no locking.
     */
    private static final List<DeferredLens> LENSES = new ArrayList<>();
    /**
     * Created on the first replayMesh call and reused by every later mesh replay.
     */
    private static BufferBuilder replayBuffer;

    private ScopePipDeferredOculusOverlay() {
    }

    /**
     * Ocular paths are matched to scopeFlags and divisionPaths by index. With selective set, an
     * index is skipped unless its flag is exactly TRUE, while indexes beyond scopeFlags are kept.
     * divisionPaths is read without a null check, so callers must pass a list.
     */
    public static void captureGeometry(
            PoseStack poseStack,
            ItemDisplayContext context,
            RenderType renderType,
            int light,
            int overlay,
            boolean selective,
            List<List<BedrockPart>> ocularPaths,
            List<Boolean> scopeFlags,
            List<List<BedrockPart>> divisionPaths,
            float scopeViewRadiusModifier
    ) {
        if (!OculusScopeCompat.isShaderPackInUse() || !ScopePipCapture.shouldComposite()) {
            return;
        }
        // Both guards return before anything is added, so LENSES only grows when a later replay
        // could use it.
        if (context == null || !context.m_269069_() || ocularPaths == null || ocularPaths.isEmpty()) {
            return;
        }

        // With no player the lens counts as fully aimed, so the radius uses the whole 80 scale.
        float aimingProgress = 1.0F;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc == null ? null : mc.f_91074_;
        if (player != null) {
            aimingProgress = IClientPlayerGunOperator.fromLocalPlayer(player)
                    .getClientAimingProgress(mc.m_91296_());
        }

        // Worked example: modifier 1.5 at aiming progress 1 gives 80 × 1.5 × 1 = 120 fan units.
        float radius = 80.0F * scopeViewRadiusModifier * Mth.m_14036_(aimingProgress, 0.0F, 1.0F);
        // Copies freeze the current pose and the global matrices, so later changes to those
        // objects do not alter the replayed lens.
        Matrix4f basePose = new Matrix4f(poseStack.m_85850_().m_252922_());
        Matrix3f baseNormal = new Matrix3f(poseStack.m_85850_().m_252943_());
        Matrix4f projection = new Matrix4f(RenderSystem.getProjectionMatrix());
        Matrix4f modelView = new Matrix4f(RenderSystem.getModelViewMatrix());

        for (int i = 0; i < ocularPaths.size(); i++) {
            if (selective && scopeFlags != null && i < scopeFlags.size()
                    && !Boolean.TRUE.equals(scopeFlags.get(i))) {
                continue;
            }

            List<BedrockPart> ocular = ocularPaths.get(i);
            if (ocular == null || ocular.isEmpty()) {
                continue;
            }

            // A missing division entry for this index gives null, and the replay then draws no
            // division mesh.
            List<BedrockPart> division = i < divisionPaths.size() ? divisionPaths.get(i) : null;

            // Only the x and y of the ocular origin feed the aperture centre.
            float[] center = computeTaczOcularCenter(basePose, baseNormal, ocular);
            // The centre is the origin scaled by 16 × 90 = 1440, with z fixed at -90. stencilBase
            // is index + 1, so the first lens marks 1 and no lens uses the cleared value 0.
            LENSES.add(new DeferredLens(
                    ocular,
                    division,
                    basePose,
                    baseNormal,
                    projection,
                    modelView,
                    context,
                    renderType,
                    light,
                    overlay,
                    center[0] * 16.0F * 90.0F,
                    center[1] * 16.0F * 90.0F,
                    -90.0F,
                    radius,
                    i + 1
            ));
        }
    }

    /**
     * Every exit clears LENSES, so a batch never carries into the next call. Lenses are drawn from
     * a copy, so the loop is unaffected by later additions to the list.
     */
    public static void renderAfterOculusFinal() {
        if (!OculusScopeCompat.isShaderPackInUse() || !ScopePipCapture.shouldComposite()
                || LENSES.isEmpty()) {
            LENSES.clear();
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.m_91385_() == null) {
            LENSES.clear();
            return;
        }

        List<DeferredLens> lenses = new ArrayList<>(LENSES);
        LENSES.clear();

        RenderSystem.assertOnRenderThread();
        mc.m_91385_().m_83947_(true);

        // Each GL state changed below is saved here so the finally block can put it back even if a
        // replay step throws.
        boolean oldDepth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean oldBlend = GL11.glIsEnabled(GL11.GL_BLEND);
        boolean oldStencil = GL11.glIsEnabled(GL11.GL_STENCIL_TEST);
        boolean oldCull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        boolean oldScissor = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        int oldDepthFunc = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
        int oldStencilFunc = GL11.glGetInteger(GL11.GL_STENCIL_FUNC);
        int oldStencilRef = GL11.glGetInteger(GL11.GL_STENCIL_REF);
        int oldStencilValueMask = GL11.glGetInteger(GL11.GL_STENCIL_VALUE_MASK);
        int oldStencilWriteMask = GL11.glGetInteger(GL11.GL_STENCIL_WRITEMASK);
        int oldStencilFail = GL11.glGetInteger(GL11.GL_STENCIL_FAIL);
        int oldStencilPassDepthFail = GL11.glGetInteger(GL11.GL_STENCIL_PASS_DEPTH_FAIL);
        int oldStencilPassDepthPass = GL11.glGetInteger(GL11.GL_STENCIL_PASS_DEPTH_PASS);
        int[] oldViewport = new int[4];
        int[] oldScissorBox = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, oldViewport);
        GL11.glGetIntegerv(GL11.GL_SCISSOR_BOX, oldScissorBox);
        Matrix4f oldProjection = new Matrix4f(RenderSystem.getProjectionMatrix());

        var modelViewStack = RenderSystem.getModelViewStack();
        modelViewStack.m_85836_();

        try {
            // Reset pipeline state and clear the stencil buffer before the replay.
            RenderSystem.disableScissor();
            RenderSystem.colorMask(true, true, true, true);
            // With depth writes and depth testing off, the overlay ignores the existing depth
            // values and leaves them unchanged.
            RenderSystem.depthMask(false);
            RenderSystem.disableDepthTest();
            RenderSystem.disableBlend();
            RenderSystem.disableCull();
            GL11.glEnable(GL11.GL_STENCIL_TEST);

            RenderSystem.stencilMask(0xFF);
            RenderSystem.clearStencil(0);
            RenderSystem.clear(GL11.GL_STENCIL_BUFFER_BIT, Minecraft.f_91002_);

            for (DeferredLens lens : lenses) {
                applyMatrices(modelViewStack, lens);
                // Pass 1: with colour writes off, every ocular fragment sets the stencil to
                // stencilBase, e.g. 2 for the second lens.
                RenderSystem.colorMask(false, false, false, false);
                RenderSystem.stencilMask(0xFF);
                // Mark the ocular mesh's pixels with this lens's stencil value.
                RenderSystem.stencilFunc(GL11.GL_ALWAYS, lens.stencilBase(), 0xFF);
                RenderSystem.stencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_REPLACE);
                replayMesh(lens, lens.ocularPath());

                applyMatrices(modelViewStack, lens);
                // Pass 2: inside the circular fan, pixels holding stencilBase are bitwise
                // inverted, e.g. 2 becomes 253; ocular pixels outside the circle keep 2 and pixels
                // of other values are untouched.
                RenderSystem.stencilFunc(GL11.GL_EQUAL, lens.stencilBase(), 0xFF);
                RenderSystem.stencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_INVERT);
                RenderSystem.setShader(GameRenderer::m_172811_);
                drawApertureFan(lens);

                RenderSystem.colorMask(true, true, true, true);
                RenderSystem.stencilMask(0x00);
                // The reference equals the inverted value, e.g. ~2 & 0xFF = 253, so only pixels on
                // both the ocular and the aperture pass. Stencil writes are off so this mask
                // survives for the division pass.
                int apertureRef = (~lens.stencilBase()) & 0xFF;
                RenderSystem.stencilFunc(GL11.GL_EQUAL, apertureRef, 0xFF);
                RenderSystem.stencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);
                // Blit the captured view only where the ocular mesh and the aperture overlap.
                ScopePipCapture.blitThroughCurrentStencil(false);

                // The division mesh is drawn in colour over the blit, clipped to the same
                // ocular-and-aperture region.
                if (lens.divisionPath() != null && !lens.divisionPath().isEmpty()) {
                    // Matrices are applied again before each draw, so every pass uses this lens's
                    // captured projection and model-view whatever the previous step left set.
                    applyMatrices(modelViewStack, lens);
                    RenderSystem.stencilFunc(GL11.GL_EQUAL, apertureRef, 0xFF);
                    replayMesh(lens, lens.divisionPath());
                }
            }
        } finally {
            // Undoes the try block using the values saved before it; the model-view stack entry
            // taken before the try is released here.
            RenderSystem.setProjectionMatrix(oldProjection, VertexSorting.f_276633_);
            modelViewStack.m_85849_();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.colorMask(true, true, true, true);
            RenderSystem.depthMask(true);
            RenderSystem.depthFunc(oldDepthFunc);
            if (oldDepth) {
                RenderSystem.enableDepthTest();
            } else {
                RenderSystem.disableDepthTest();
            }
            if (oldBlend) {
                RenderSystem.enableBlend();
            } else {
                RenderSystem.disableBlend();
            }
            if (oldCull) {
                RenderSystem.enableCull();
            } else {
                RenderSystem.disableCull();
            }
            RenderSystem.stencilMask(oldStencilWriteMask);
            RenderSystem.stencilFunc(oldStencilFunc, oldStencilRef, oldStencilValueMask);
            RenderSystem.stencilOp(oldStencilFail, oldStencilPassDepthFail, oldStencilPassDepthPass);
            if (oldStencil) {
                GL11.glEnable(GL11.GL_STENCIL_TEST);
            } else {
                GL11.glDisable(GL11.GL_STENCIL_TEST);
            }
            GL11.glViewport(oldViewport[0], oldViewport[1], oldViewport[2], oldViewport[3]);
            GL11.glScissor(oldScissorBox[0], oldScissorBox[1], oldScissorBox[2], oldScissorBox[3]);
            if (oldScissor) {
                GL11.glEnable(GL11.GL_SCISSOR_TEST);
            } else {
                GL11.glDisable(GL11.GL_SCISSOR_TEST);
            }
            mc.m_91385_().m_83947_(true);
        }
    }

    /**
     * Applies each part's transform in order on a scratch stack seeded with the base pose. It
     * returns the translation column (m30, m31, m32), the point where the path's origin lands.
     */
    private static float[] computeTaczOcularCenter(
            Matrix4f basePose,
            Matrix3f baseNormal,
            List<BedrockPart> path
    ) {
        PoseStack temp = new PoseStack();
        temp.m_85850_().m_252922_().set(basePose);
        temp.m_85850_().m_252943_().set(baseNormal);
        for (BedrockPart part : path) {
            part.translateAndRotateAndScale(temp);
        }
        Matrix4f m = temp.m_85850_().m_252922_();
        return new float[]{m.m30(), m.m31(), m.m32()};
    }

    /**
     * Loads the captured model-view with an identity normal matrix and applies it. It then
     * installs a copy of the captured projection, so drawing never mutates the stored matrix.
     */
    private static void applyMatrices(PoseStack modelViewStack, DeferredLens lens) {
        modelViewStack.m_85850_().m_252922_().set(lens.modelView());
        modelViewStack.m_85850_().m_252943_().identity();
        RenderSystem.applyModelViewMatrix();
        // Restore the projection captured together with the lens.
        RenderSystem.setProjectionMatrix(new Matrix4f(lens.projection()), VertexSorting.f_276633_);
    }

    /**
     * i runs 0..90 inclusive, so the last rim vertex repeats angle 2π and closes the circle: 1
     * centre vertex + 91 rim vertices. Colour writes are off during this pass, so only the fan's
     * stencil effect matters.
     */
    private static void drawApertureFan(DeferredLens lens) {
        final int segments = 90;
        BufferBuilder fan = Tesselator.m_85913_().m_85915_();
        fan.m_166779_(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.f_85815_);
        fan.m_5483_(lens.centerX(), lens.centerY(), lens.centerZ())
                .m_6122_(255, 255, 255, 255)
                .m_5752_();
        for (int i = 0; i <= segments; i++) {
            float angle = i * 6.2831855F / segments;
            fan.m_5483_(
                    lens.centerX() + Mth.m_14089_(angle) * lens.radius(),
                    lens.centerY() + Mth.m_14031_(angle) * lens.radius(),
                    lens.centerZ()
            ).m_6122_(255, 255, 255, 255).m_5752_();
        }
        BufferUploader.m_231202_(fan.m_231175_());
    }

    /**
     * Walks every part except the last to build the leaf's parent transform, then renders only the
     * leaf with the captured parameters. A null or empty path draws nothing.
     */
    private static void replayMesh(DeferredLens lens, List<BedrockPart> path) {
        if (path == null || path.isEmpty()) {
            return;
        }

        PoseStack temp = new PoseStack();
        temp.m_85850_().m_252922_().set(lens.basePose());
        temp.m_85850_().m_252943_().set(lens.baseNormal());
        for (int i = 0; i < path.size() - 1; i++) {
            path.get(i).translateAndRotateAndScale(temp);
        }

        BedrockPart leaf = path.get(path.size() - 1);
        boolean oldVisible = leaf.visible;
        // Forces the leaf visible for this draw; finally restores its previous flag, so a hidden
        // part is still replayed without changing its normal visibility.
        leaf.visible = true;
        try {
            if (replayBuffer == null) {
                replayBuffer = new BufferBuilder(256);
            }
            MultiBufferSource.BufferSource source = MultiBufferSource.m_109898_(replayBuffer);
            VertexConsumer consumer = source.m_6299_(lens.renderType());
            leaf.render(temp, lens.context(), consumer, lens.light(), lens.overlay());
            source.m_109911_();
        } finally {
            leaf.visible = oldVisible;
        }
    }

    /**
     * Drops pending lenses without drawing them.
     */
    public static void clear() {
        LENSES.clear();
    }
}
