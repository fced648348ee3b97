/*
 * Runs the tablet's camera mode. start and exit flip the active flag and record a timestamp, and
 * amount() turns that into a 0–1 blend that pose and thirdPose use to ease the held tablet between
 * its normal and camera poses over about 350 ms. While active, turn converts raw cursor positions
 * into player rotation. worldFrame copies a centred crop of the main framebuffer into a small
 * preview target, throttled to roughly 15 updates a second. When shutter has armed a capture, the
 * next worldFrame also reads the preview pixels back and hands them to the photo store. render
 * draws the preview with framing marks, status text and a short white flash.
 */
package com.minefen.scp5ktacz.tablet.client.media;

import com.minefen.scp5ktacz.tablet.FoundationTabletModule;
import com.minefen.scp5ktacz.tablet.client.TerminalController;
import com.minefen.scp5ktacz.tablet.client.pose.TerminalPoseConfig;
import com.minefen.scp5ktacz.tablet.client.render.RenderStateScope;
import com.minefen.scp5ktacz.tablet.client.render.TextureQuad;
import com.minefen.scp5ktacz.tablet.client.ui.TerminalPreferences;
import com.minefen.scp5ktacz.tablet.client.ui.TerminalUI;
import com.minefen.scp5ktacz.tablet.core.AnimationMath;
import com.minefen.scp5ktacz.tablet.core.PhotoCodec;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL30;

/** Tablet camera mode: pose blending, live preview, photo capture and overlay. */
public final class TerminalCamera {
    private static final SoundEvent SHUTTER = SoundEvent.m_262824_(FoundationTabletModule.id("camera_shutter"));
    /**
     * Lazily allocated at PhotoCodec size on the first worldFrame and freed whenever the camera
     * exits, so it is null outside camera mode.
     */
    private static RenderTarget preview;
    private static boolean active;
    /**
     * Set by shutter and consumed by the next worldFrame, which performs the actual readback on
     * the render path.
     */
    private static boolean pending;
    private static boolean mouseKnown;
    private static boolean hideGuiBefore;
    private static boolean failed;
    private static double mouseX;
    private static double mouseY;
    /**
     * Blend value at the moment of the last start or exit, so a reversal mid-transition continues
     * from the current position instead of jumping.
     */
    private static double blendFrom;
    private static long transition;
    private static long lastPreview;
    private static long lastShot;
    private static long flash;
    /**
     * Id returned by the photo store for the most recent capture, kept until disconnect.
     */
    private static UUID latest;
    /**
     * Localisation key for the overlay message, or empty for no message.
     */
    private static String status = "";

    private TerminalCamera() {}

    public static boolean active() { return active; }
    /**
     * Stays true after exit until the blend has fallen almost to zero, so callers keep applying
     * the blended pose during the outro.
     */
    public static boolean blending() { return active || amount() > 0.001; }
    public static UUID latest() { return latest; }

    private static double amount() {
        // Elapsed time scaled so the transition spans 350 ms; for example, exiting at 0.6 sets
        // blendFrom to 0.6, and 175 ms later the result is 0.6 scaled by one minus the smoothed
        // value of 0.5.
        double value = AnimationMath.smooth((System.nanoTime() - transition) / 350_000_000.0);
        return blendFrom + ((active ? 1 : 0) - blendFrom) * value;
    }

    public static TerminalPoseConfig.ScenePose thirdPose(TerminalPoseConfig.ScenePose normal) {
        return TerminalPoseConfig.ScenePose.blend(normal, TerminalPoseConfig.get().thirdCamera, amount());
    }

    public static TerminalPoseConfig.ScenePose pose(TerminalPoseConfig.ScenePose normal) {
        return TerminalPoseConfig.ScenePose.blend(normal, TerminalPoseConfig.get().cameraHold, amount());
    }

    public static void start() {
        Minecraft mc = Minecraft.m_91087_();
        // Camera mode is only entered from an interactive first-person tablet view, and a second
        // start while active is ignored.
        if (active || !TerminalController.interactive() || !TerminalController.firstPersonView()) return;

        blendFrom = amount();
        transition = System.nanoTime();
        active = true;
        failed = false;
        pending = false;
        mouseKnown = false;
        status = "";
        // Remembers the option flag before forcing it off so exit can restore the player's own
        // setting.
        hideGuiBefore = mc.f_91066_.f_92062_;
        mc.f_91066_.f_92062_ = false;
        // Disabling the cursor hands mouse movement to turn; exit restores the normal cursor and
        // re-centres it in the window.
        GLFW.glfwSetInputMode(mc.m_91268_().m_85439_(), GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_DISABLED);
        TerminalController.syncVisual();
    }

    public static void exit() {
        if (!active) return;
        blendFrom = amount();
        transition = System.nanoTime();
        active = false;
        pending = false;
        mouseKnown = false;
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91066_.f_92062_ = hideGuiBefore;
        GLFW.glfwSetInputMode(mc.m_91268_().m_85439_(), GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_NORMAL);
        GLFW.glfwSetCursorPos(mc.m_91268_().m_85439_(), mc.m_91268_().m_85443_() / 2.0, mc.m_91268_().m_85444_() / 2.0);
        TerminalController.syncVisual();
        releasePreview();
    }

    public static void abort() {
        exit();
        // Zeroing blendFrom makes amount() return 0 immediately, so blending() is false at once
        // and the pose snaps back without an outro.
        blendFrom = 0;
        transition = 0;
        releasePreview();
    }

    public static void turn(double x, double y) {
        if (!active) return;
        // The first position after start is only recorded; without this the delta from a stale or
        // zero position would spin the view.
        if (!mouseKnown) {
            mouseKnown = true;
            mouseX = x;
            mouseY = y;
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        // Each delta is multiplied by one window dimension and divided by another, so the turn
        // rate follows their ratio.
        double dx = (x - mouseX) * mc.m_91268_().m_85443_() / mc.m_91268_().m_85445_();
        double dy = (y - mouseY) * mc.m_91268_().m_85444_() / mc.m_91268_().m_85446_();
        mouseX = x;
        mouseY = y;
        // Deltas that are not finite or exceed 2,000 on either axis are dropped, treating them as
        // jumps rather than real movement.
        if (mc.f_91074_ == null || !Double.isFinite(dx) || !Double.isFinite(dy)
                || Math.abs(dx) > 2_000 || Math.abs(dy) > 2_000) return;

        double sensitivity = mc.f_91066_.m_231964_().m_231551_();
        // Sensitivity is mapped through a cubic curve; at 0.5 sensitivity s is 0.5, s cubed is
        // 0.125 and the multiplier is 1.0.
        double s = sensitivity * 0.6 + 0.2;
        double multiplier = s * s * s * 8.0;
        mc.f_91074_.m_19884_(dx * multiplier, dy * multiplier * (mc.f_91066_.m_231820_().m_231551_() ? -1 : 1));
    }

    public static void shutter() {
        // A shot needs the blend at least 98% complete and 800 ms since the previous capture;
        // requests during a pending capture are ignored.
        if (!active || failed || pending || amount() < 0.98 || System.nanoTime() - lastShot < 800_000_000L) return;
        // A full album sets a status message instead of arming the capture.
        if (TerminalPhotoStore.album().size() >= TerminalPhotoStore.ALBUM_LIMIT) {
            status = "pneuma.tablet.camera.full";
            return;
        }
        pending = true;
    }

    public static void worldFrame() {
        if (!active || failed) return;
        long now = System.nanoTime();
        // Preview refreshes are limited to one every 66,666,667 ns, about 15 per second, but an
        // armed capture bypasses the limit.
        if (!pending && now - lastPreview < 66_666_667L) return;

        Minecraft mc = Minecraft.m_91087_();
        try (RenderStateScope ignored = new RenderStateScope()) {
            RenderTarget source = mc.m_91385_();
            if (preview == null) {
                preview = new TextureTarget(PhotoCodec.WIDTH, PhotoCodec.HEIGHT, false, Minecraft.f_91002_);
            }
            int sourceWidth = source.f_83917_;
            int sourceHeight = source.f_83918_;
            // An empty source framebuffer skips the frame; the scope is still closed by the
            // try-with-resources.
            if (sourceWidth < 1 || sourceHeight < 1) return;
            double wanted = 1.6;
            int cropWidth = sourceWidth;
            int cropHeight = sourceHeight;
            // Crops the source to a 1.6 aspect ratio around its centre; a 1920x1080 source gives
            // cropWidth 1728 and x 96, while 1280x1024 gives cropHeight 800 and y 112.
            if ((double) sourceWidth / sourceHeight > wanted) {
                cropWidth = (int) Math.round(sourceHeight * wanted);
            } else {
                cropHeight = (int) Math.round(sourceWidth / wanted);
            }
            int x = (sourceWidth - cropWidth) / 2;
            int y = (sourceHeight - cropHeight) / 2;
            // Binds the game framebuffer for reading and the preview for drawing, then scales the
            // crop into it with linear filtering.
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, source.f_83920_);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, preview.f_83920_);
            GL30.glBlitFramebuffer(x, y, x + cropWidth, y + cropHeight, 0, 0,
                    PhotoCodec.WIDTH, PhotoCodec.HEIGHT,
                    GL30.GL_COLOR_BUFFER_BIT, GL30.GL_LINEAR);
            lastPreview = now;

            if (!pending) return;
            pending = false;
            try (NativeImage image = new NativeImage(PhotoCodec.WIDTH, PhotoCodec.HEIGHT, false)) {
                RenderSystem.bindTexture(preview.m_83975_());
                image.m_85045_(0, true);
                image.m_85122_();
                int[] pixels = new int[PhotoCodec.PIXELS];
                for (int py = 0; py < PhotoCodec.HEIGHT; py++) {
                    for (int px = 0; px < PhotoCodec.WIDTH; px++) {
                        // With the channel swap, a value of 0x00112233 becomes 0xff332211.
                        int c = image.m_84985_(px, py);
                        // Swap red and blue channels and force full alpha
                        pixels[py * PhotoCodec.WIDTH + px] =
                                0xff000000 | (c & 0xff00) | ((c & 0xff) << 16) | ((c >> 16) & 0xff);
                    }
                }
                // The flash and cooldown start only after the photo store has accepted the pixels.
                latest = TerminalPhotoStore.capture(pixels);
                flash = now;
                lastShot = now;
                status = "";
                TerminalPreferences prefs = TerminalPreferences.get();
                if (prefs.clickSounds) {
                    mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SHUTTER, 1.0f, prefs.clickVolume));
                }
            }
        } catch (Exception | LinkageError ex) {
            // Any failure disables capture until the next start, since start clears this flag, and
            // shows an error key in the overlay.
            failed = true;
            pending = false;
            status = "pneuma.tablet.camera.error";
            FoundationTabletModule.LOG.warn("Terminal camera capture stopped", ex);
        }
    }

    public static void render(GuiGraphics g) {
        int w = TerminalUI.WIDTH;
        int h = TerminalUI.HEIGHT;
        int edge = 25;
        g.m_280509_(0, 0, w, h, 0xff111619);
        // A failed or not-yet-allocated preview leaves the dark background visible.
        if (preview != null && !failed) {
            g.m_280262_();
            TextureQuad.gui(preview.m_83975_(), g.m_280168_().m_85850_().m_252922_(), 0, 0, w, h);
        }
        g.m_280509_(0, 0, w, edge, 0xa8000000);
        g.m_280509_(0, 293, w, h, 0xa8000000);
        text(g, Component.m_237115_("pneuma.tablet.camera.overlay_title").getString(), 12, 9);
        text(g, Component.m_237115_("pneuma.tablet.camera.resolution").getString(), w - 89, 9);
        int c = 0xcce8eceb;
        // Each entry is a corner point with x and y directions; the signs make each 18-pixel arm
        // point inward, forming four corner brackets of the framing rectangle.
        for (int[] a : new int[][]{{172, 110, 1, 1}, {340, 110, -1, 1}, {172, 210, 1, -1}, {340, 210, -1, -1}}) {
            g.m_280509_(Math.min(a[0], a[0] + a[2] * 18), a[1], Math.max(a[0], a[0] + a[2] * 18), a[1] + 1, c);
            g.m_280509_(a[0], Math.min(a[1], a[1] + a[3] * 18), a[0] + 1, Math.max(a[1], a[1] + a[3] * 18), c);
        }
        // Horizontal and vertical 13-pixel bars crossing at the centre of the framing area.
        g.m_280509_(250, 159, 263, 160, c);
        g.m_280509_(256, 153, 257, 166, c);
        text(g, Component.m_237115_("pneuma.tablet.camera.controls").getString(), 12, h - 15);
        if (!status.isEmpty()) g.m_280653_(Minecraft.m_91087_().f_91062_, Component.m_237115_(status), w / 2, h - 47, 0xffffbb88);

        // The flash alpha falls linearly from 220 to 0 over 180 ms; 90 ms after a shot the fade is
        // 0.5 and the alpha is 110.
        double fade = 1.0 - (System.nanoTime() - flash) / 180_000_000.0;
        if (fade > 0) g.m_280509_(0, 0, w, h, ((int) (Math.min(1.0, fade) * 220) << 24) | 0xffffff);
    }

    private static void text(GuiGraphics g, String text, int x, int y) {
        g.m_280056_(Minecraft.m_91087_().f_91062_, text, x, y, 0xffeeeeee, false);
    }

    private static void releasePreview() {
        // Frees the framebuffer and clears lastPreview, so the next session refreshes its preview
        // on the first frame.
        if (preview != null) {
            preview.m_83930_();
            preview = null;
        }
        lastPreview = 0;
    }

    public static void disconnect() {
        abort();
        // Unlike abort, also forgets the latest photo id and any status message.
        latest = null;
        status = "";
    }
}
