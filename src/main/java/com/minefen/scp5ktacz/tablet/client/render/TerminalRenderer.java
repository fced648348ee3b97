/*
 * Draws the tablet in first person: the terminal UI is rendered into an offscreen target, then
 * both arms, the tablet mesh and that target's texture are drawn through a viewport with their own
 * perspective projection. After drawing, the four screen corners are projected to window
 * coordinates and kept as a QuadMapper, so map can turn mouse positions into UI coordinates. The
 * mapper, the UI target and the recorded window size are static state shared by render, map,
 * suspendView and release. The mapper is cleared whenever the first-person scene is not drawn, so
 * map returns null then.
 */
package com.minefen.scp5ktacz.tablet.client.render;

import com.minefen.scp5ktacz.tablet.client.TerminalController;
import com.minefen.scp5ktacz.tablet.client.compat.Tablet2DMap;
import com.minefen.scp5ktacz.tablet.client.media.TerminalCamera;
import com.minefen.scp5ktacz.tablet.client.pose.TerminalPoseConfig;
import com.minefen.scp5ktacz.tablet.client.screen.TerminalScreen;
import com.minefen.scp5ktacz.tablet.client.ui.TerminalUI;
import com.minefen.scp5ktacz.tablet.core.QuadMapper;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public final class TerminalRenderer {
    /**
     * One buffer source created once and reused every frame by the UI pass, the arm draws and the
     * tablet mesh.
     */
    private static final MultiBufferSource.BufferSource BUFFERS = MultiBufferSource.m_109898_(new BufferBuilder(262144));
    /**
     * Created lazily at 1536x960 in render and set back to null by suspendView or release after
     * m_83930_ is called on it.
     */
    private static RenderTarget uiTarget;
    /**
     * Null until a frame draws the tablet with all four screen corners in front of the camera.
     */
    private static QuadMapper mapper;
    /**
     * Window size when mapper was built; map rejects input after a resize because the projected
     * corners no longer match the window.
     */
    private static int projectionWidth;
    private static int projectionHeight;

    private TerminalRenderer() {
    }

    /**
     * Scales the mapper's result by TerminalUI.WIDTH and HEIGHT, so a mapper result of {0.25, 0.5}
     * becomes {0.25 * WIDTH, 0.5 * HEIGHT}. Returns null with no mapper, after a window resize, or
     * when the mapper itself returns null.
     */
    public static double[] map(double x, double y, boolean insideOnly) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (mapper == null
            || minecraft.m_91268_().m_85445_() != projectionWidth
            || minecraft.m_91268_().m_85446_() != projectionHeight) {
            return null;
        }
        double[] result = mapper.map(x, y, insideOnly);
        if (result == null) {
            return null;
        }
        return new double[]{result[0] * TerminalUI.WIDTH, result[1] * TerminalUI.HEIGHT};
    }

    public static void render(TerminalScreen screen, GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Without a visible tablet or a local player only the mapper is cleared; the UI target is
        // kept.
        if (!TerminalController.visible() || minecraft.f_91074_ == null) {
            mapper = null;
            return;
        }
        // Third-person editing and non-first-person play both go through suspendView, which also
        // drops the UI target and suspends 2D map capture.
        if (screen.editing() && screen.thirdPersonEditing()) {
            suspendView();
            screen.renderThirdPersonPreview(graphics);
            return;
        }
        if (!TerminalController.firstPersonView() && !screen.editing()) {
            suspendView();
            return;
        }
        TabletMesh mesh = TabletMesh.get();
        if (!mesh.valid()) {
            mapper = null;
            return;
        }
        graphics.m_280262_();
        // Uses the previous frame's mapper, because the current corners are only projected at the
        // end of this method. While editing, the UI gets no mouse position.
        double[] localMouse = map(mouseX, mouseY, false);
        if (screen.editing()) {
            localMouse = null;
        }
        if (screen.ui().uses2DMap() && !TerminalCamera.active()) {
            Tablet2DMap.get().update(screen, localMouse, partialTick);
        }
        // try-with-resources closes the scope even if the UI render throws.
        try (RenderStateScope ignored = new RenderStateScope()) {
            if (uiTarget == null) {
                uiTarget = new TextureTarget(1536, 960, true, Minecraft.f_91002_);
            }
            uiTarget.m_83931_(0.025F, 0.035F, 0.043F, 1.0F);
            uiTarget.m_83954_(Minecraft.f_91002_);
            uiTarget.m_83947_(true);
            // The UI is laid out in TerminalUI.WIDTH by HEIGHT units whatever the 1536x960 size of
            // the target.
            RenderStateScope.guiProjection(TerminalUI.WIDTH, TerminalUI.HEIGHT);
            GuiGraphics guiGraphics = new GuiGraphics(minecraft, BUFFERS);
            screen.ui().render(guiGraphics, localMouse, partialTick);
            guiGraphics.m_280262_();
        }
        int screenWidth = minecraft.m_91268_().m_85445_();
        int screenHeight = minecraft.m_91268_().m_85446_();
        // While editing, the game view keeps the left part of the screen, with at least 100 units.
        // For example, screen 960 with editor 300 gives 660, and an editor of 900 gives 100.
        int gameWidth = screen.editing() ? Math.max(100, screenWidth - screen.editorWidth()) : screenWidth;
        int viewportWidth = minecraft.m_91268_().m_85441_();
        int pixelHeight = minecraft.m_91268_().m_85442_();
        // Converts that width to pixels by the same ratio. For example, a viewport of 1920 pixels
        // with game 660 of 960 gives 1320; the result is never below 1.
        int pixelWidth = Math.max(1, (int) (viewportWidth * ((double) gameWidth / screenWidth)));
        TerminalPoseConfig.ScenePose pose = screen.editing() ? screen.previewPose() : TerminalController.pose();
        if (!screen.editing()) {
            // Shift the first-person poses vertically.
            pose.tablet.y += 0.20D;
            pose.left.y += 0.20D;
            pose.right.y += 0.20D;
        }
        // Idle sway applies only in interactive play with idleMotion on and no camera blend.
        // Tablet and both arms get the same x and y offsets from sines at 1.3 and 1.7 rad/s of the
        // nanoTime clock, so all three move together within idleAmplitude.
        if (!screen.editing() && TerminalController.interactive() && TerminalPoseConfig.get().idleMotion
            && !TerminalCamera.blending()) {
            double time = System.nanoTime() / 1_000_000_000.0D;
            double amplitude = TerminalPoseConfig.get().idleAmplitude;
            TerminalPoseConfig.Transform[] parts = {pose.tablet, pose.left, pose.right};
            for (TerminalPoseConfig.Transform part : parts) {
                part.x += Math.sin(time * 1.3D) * amplitude;
                part.y += Math.sin(time * 1.7D) * amplitude;
            }
        }
        try (RenderStateScope ignored = new RenderStateScope()) {
            RenderSystem.viewport(0, 0, pixelWidth, pixelHeight);
            double fovDegrees = TerminalPoseConfig.get().fov;
            double fixedFov = Math.toRadians(fovDegrees);
            // Example: fov 70, screen 960, game 660 gives 2*atan(tan 35° * 960/660) =
            // 2*atan(1.0185), about 91.1°.
            if (screen.editing()) {
                // Widen the field of view by the ratio of the full width to the narrowed game viewport.
                fixedFov = 2.0D * Math.atan(Math.tan(fixedFov / 2.0D) * screenWidth / gameWidth);
            }
            // JOML's perspective takes the angle in radians as the vertical field of view, with
            // the aspect taken from the pixel viewport.
            Matrix4f projection = new Matrix4f()
                .perspective((float) fixedFov, (float) pixelWidth / pixelHeight, 0.02F, 20.0F);
            RenderSystem.setProjectionMatrix(projection, VertexSorting.f_276450_);
            RenderSystem.getModelViewStack().m_166856_();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.depthMask(true);
            RenderSystem.clear(256, Minecraft.f_91002_);
            RenderSystem.enableDepthTest();
            RenderSystem.depthFunc(515);
            // With culling off, the faces of the arms and the mesh draw whichever side faces the
            // camera.
            RenderSystem.disableCull();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            // Arms draw first, then the mesh. The mesh's pose stack is kept because the UI quad
            // and the corner projection below reuse its final matrix.
            renderArm(pose.left, true);
            renderArm(pose.right, false);
            PoseStack tabletStack = new PoseStack();
            apply(tabletStack, pose.tablet);
            mesh.applyOpenedTransform(tabletStack);
            mesh.emit(tabletStack, BUFFERS, 0x00F000F0);
            BUFFERS.m_109911_();
            Vector3f[] corners = mesh.screenCorners();
            RenderSystem.enableDepthTest();
            RenderSystem.depthMask(true);
            // Blend is off so the UI texture draws opaque onto the mesh's screen corners. flipV
            // puts the target's top row at corners 0 and 1.
            RenderSystem.disableBlend();
            TextureQuad.draw(uiTarget.m_83975_(), tabletStack.m_85850_().m_252922_(), corners, true);
            // Takes the corners from mesh space to clip space with the same transforms the quad
            // was drawn with.
            Matrix4f projectionMatrix = new Matrix4f(projection).mul(tabletStack.m_85850_().m_252922_());
            double[][] screen2D = new double[4][2];
            boolean allInFront = true;
            for (int index = 0; index < 4; index++) {
                Vector4f clip = projectionMatrix.transform(new Vector4f(corners[index], 1.0F));
                // A corner with w near zero or negative, a non-finite w, or depth outside -1..1
                // makes the whole quad unmappable, because a perspective divide there gives
                // meaningless positions.
                if (clip.w <= 0.0001F || !Float.isFinite(clip.w) || clip.z / clip.w < -1.0F || clip.z / clip.w > 1.0F) {
                    allInFront = false;
                    break;
                }
                // Maps NDC to the same units as screenWidth and screenHeight, with y flipped so +1
                // is the top. For example, NDC (0.5, 0.5) with gameWidth 660 and screenHeight 540
                // gives (495, 135).
                screen2D[index][0] = ((clip.x / clip.w) * 0.5D + 0.5D) * gameWidth;
                screen2D[index][1] = (0.5D - (clip.y / clip.w) * 0.5D) * screenHeight;
            }
            // If any corner fails, map returns null until the tablet is fully in front again.
            mapper = allInFront ? QuadMapper.from(screen2D) : null;
            projectionWidth = screenWidth;
            projectionHeight = screenHeight;
        }
    }

    /**
     * Each call appends to the stack, so vertices are first scaled uniformly, then rotated by rx,
     * ry and rz in that order, and finally translated. The rotation angles are passed through
     * m_252977_ as given.
     */
    public static void apply(PoseStack stack, TerminalPoseConfig.Transform transform) {
        stack.m_85837_(transform.x, transform.y, transform.z);
        stack.m_252781_(Axis.f_252403_.m_252977_((float) transform.rz));
        stack.m_252781_(Axis.f_252436_.m_252977_((float) transform.ry));
        stack.m_252781_(Axis.f_252529_.m_252977_((float) transform.rx));
        stack.m_85841_((float) transform.scale, (float) transform.scale, (float) transform.scale);
    }

    /**
     * Picks one of two pairs of model parts by left, poses both with the transform, and shifts
     * them down 0.625 so they share one origin. Returns without drawing when the player's renderer
     * is not a PlayerRenderer.
     */
    private static void renderArm(TerminalPoseConfig.Transform transform, boolean left) {
        Minecraft minecraft = Minecraft.m_91087_();
        EntityRenderer<? super LocalPlayer> renderer = minecraft.m_91290_().m_114382_(minecraft.f_91074_);
        if (!(renderer instanceof PlayerRenderer playerRenderer)) {
            return;
        }
        PlayerModel<AbstractClientPlayer> model = playerRenderer.m_7200_();
        ModelPart arm = left ? model.f_102812_ : model.f_102811_;
        ModelPart sleeve = left ? model.f_103374_ : model.f_103375_;
        PoseStack stack = new PoseStack();
        apply(stack, transform);
        stack.m_85837_(0.0D, -0.625D, 0.0D);
        renderPartAtWrist(arm, stack, minecraft.f_91074_.m_108560_());
        renderPartAtWrist(sleeve, stack, minecraft.f_91074_.m_108560_());
        BUFFERS.m_109911_();
    }

    /**
     * Draws the part only under the given stack. It saves the nine values read into x through
     * zScale and the visible flag, sets the first six to 0, the scales to 1 and visible to true,
     * then restores all ten in finally even if drawing throws. The part belongs to the player
     * renderer's model, so leftover values would affect later player draws.
     */
    private static void renderPartAtWrist(ModelPart part, PoseStack stack, ResourceLocation texture) {
        float x = part.f_104200_;
        float y = part.f_104201_;
        float z = part.f_104202_;
        float xRot = part.f_104203_;
        float yRot = part.f_104204_;
        float zRot = part.f_104205_;
        float xScale = part.f_233553_;
        float yScale = part.f_233554_;
        float zScale = part.f_233555_;
        boolean visible = part.f_104207_;
        try {
            part.f_104200_ = 0.0F;
            part.f_104201_ = 0.0F;
            part.f_104202_ = 0.0F;
            part.f_104203_ = 0.0F;
            part.f_104204_ = 0.0F;
            part.f_104205_ = 0.0F;
            part.f_233553_ = 1.0F;
            part.f_233554_ = 1.0F;
            part.f_233555_ = 1.0F;
            part.f_104207_ = true;
            part.m_104301_(stack, BUFFERS.m_6299_(RenderType.m_110458_(texture)), 0x00F000F0, OverlayTexture.f_118083_);
        } finally {
            part.f_104200_ = x;
            part.f_104201_ = y;
            part.f_104202_ = z;
            part.f_104203_ = xRot;
            part.f_104204_ = yRot;
            part.f_104205_ = zRot;
            part.f_233553_ = xScale;
            part.f_233554_ = yScale;
            part.f_233555_ = zScale;
            part.f_104207_ = visible;
        }
    }

    /**
     * Used when the first-person scene is not drawn. It keeps the 2D map's state but suspends its
     * capture, unlike release.
     */
    public static void suspendView() {
        mapper = null;
        if (uiTarget != null) {
            uiTarget.m_83930_();
            uiTarget = null;
        }
        Tablet2DMap.get().suspendCapture();
    }

    /**
     * Full teardown: the same as suspendView but calls release on the 2D map.
     */
    public static void release() {
        mapper = null;
        if (uiTarget != null) {
            uiTarget.m_83930_();
            uiTarget = null;
        }
        Tablet2DMap.get().release();
    }
}
