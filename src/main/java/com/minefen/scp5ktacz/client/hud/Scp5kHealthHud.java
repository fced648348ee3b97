/*
 * Replaces the vanilla hearts overlay with a circular health ring cut from a 128x128 image. On
 * each pre-render of the health overlay, it loads the image once and feeds a health percentage
 * into a HealthTimeline. It then rebuilds two dynamic masks that trim the ring to the target and
 * animated percentages, cancels the vanilla overlay and draws the masks tinted by health band. The
 * image and textures are shared static state. release() frees them on disable, logout, resource
 * reload or load failure, and the next render loads them again.
 */
package com.minefen.scp5ktacz.client.hud;

import com.minefen.scp5ktacz.MinefenScp5kTacz;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tacz_project_pneuma", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Scp5kHealthHud {
    private static final ResourceLocation RING = id("textures/gui/scp5k/health_ring.png");
    private static final ResourceLocation TARGET_MASK = id("dynamic/scp5k_target_health");
    private static final ResourceLocation ANIMATED_MASK = id("dynamic/scp5k_animated_health");
    private static final HealthTimeline timeline = new HealthTimeline();

    private static LocalPlayer lastPlayerEntity;
    private static NativeImage source;
    private static DynamicTexture targetTexture;
    private static DynamicTexture animatedTexture;
    private static int lastTarget = -1;
    private static int lastAnimated = -1;
    private static boolean warned;

    private Scp5kHealthHud() {
    }

    @SubscribeEvent
    public static void render(RenderGuiOverlayEvent.Pre event) {
        // Every other overlay passes through untouched.
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.PLAYER_HEALTH.id())) {
            return;
        }

        // Turning the HUD off frees the textures, so turning it back on reloads them. The event
        // stays uncancelled, so vanilla hearts draw.
        if (!Scp5kHealthHudConfig.ENABLED.get()) {
            if (source != null) {
                release();
            }
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91066_.f_92062_) {
            return;
        }

        GuiGraphics g = event.getGuiGraphics();
        if (!player.m_6084_()) {
            // Hide the health display entirely while dead.
            event.setCanceled(true);
            return;
        }

        // If loading fails, the event stays uncancelled and vanilla hearts remain as the fallback.
        if (!ensureTextures(mc)) {
            return;
        }

        long now = System.nanoTime();
        // Takes the first value as a rounded percentage of the second, with the divisor floored at
        // 1; for example, 7 of 20 gives 35.
        int actual = Mth.m_14045_(Math.round(100f * player.m_21223_() / Math.max(1f, player.m_21233_())), 0, 100);
        // A different player object restarts the timeline at the current value with no animation,
        // while a changed value only retargets it so the ring animates.
        if (player != lastPlayerEntity) {
            lastPlayerEntity = player;
            timeline.reset(actual, now);
        } else if (actual != timeline.target()) {
            timeline.setTarget(actual, now);
        }
        // Runs every frame, so the animated value keeps moving while the target holds still.
        timeline.advance(now);
        // Each mask is rebuilt only when its percentage differs from the one last drawn into it.
        updateMask(targetTexture, timeline.target(), false);
        updateMask(animatedTexture, timeline.current(), true);

        // Replace the vanilla hearts with the ring.
        event.setCanceled(true);
        // Scale from the GUI/framebuffer ratio so the layout works in physical pixels.
        float physicalScale = (float) mc.m_91268_().m_85445_() / Math.max(1, mc.m_91268_().m_85441_());
        // Example: a GUI width of 960 over a 1920 framebuffer gives a scale of 0.5 and a physical
        // width of 1920.
        int physicalWidth = Math.round(g.m_280182_() / physicalScale);
        int physicalHeight = Math.round(g.m_280206_() / physicalScale);
        float uiScale = responsiveScale(physicalWidth, physicalHeight);
        // Pushed here and popped at the end of the method, with no return in between.
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(physicalScale * uiScale, physicalScale * uiScale, 1.0F);
        // At 1920x1080, uiScale is 1.6, so screenHeight is 675 and the box top sits at 555, 120
        // units above the bottom.
        int screenHeight = Math.round(physicalHeight / uiScale);
        int x = 10;
        int y = screenHeight - 120;
        // Inset the ring inside the HUD box.
        int ringX = x + 5;
        int ringY = y + 5;

        // Faint backing ring.
        texture(g, RING, ringX, ringY, 90, 90, 0.3125F, 0.3125F, 0.3125F, 0.10F);
        // While losing, the bright ring shows the lower target arc over a grey layer for the
        // draining animated arc. While gaining, a faint light layer previews the target and the
        // bright ring is the animated arc growing toward it.
        boolean losing = timeline.current() > timeline.target();
        if (timeline.current() != timeline.target()) {
            if (losing) {
                texture(g, ANIMATED_MASK, ringX, ringY, 90, 90, 0.3125F, 0.3125F, 0.3125F, 0.34F);
            } else {
                texture(g, TARGET_MASK, ringX, ringY, 90, 90, 0.708333F, 0.708333F, 0.708333F, 0.24F);
            }
        }

        // The colour follows the target, so the band switches as soon as health changes, not when
        // the animation ends.
        float[] active = healthColor(timeline.target());
        texture(g, losing ? TARGET_MASK : ANIMATED_MASK, ringX, ringY, 90, 90, active[0], active[1], active[2], 1.0F);

        String name = player.m_36316_().getName();
        // Centres the name under the 100-unit-wide box.
        int textX = x + 50 - mc.f_91062_.m_92895_(name) / 2;
        g.m_280056_(mc.f_91062_, name, textX, y + 100, 0xFFE6E6E6, false);
        // Shown only when positive, rounded, to the right of the ring.
        if (player.m_6103_() > 0.0F) {
            String absorption = "+" + Math.round(player.m_6103_());
            g.m_280056_(mc.f_91062_, absorption, x + 105, y + 43, 0xFFF3CE59, false);
        }
        g.m_280168_().m_85849_();
    }

    private static boolean ensureTextures(Minecraft mc) {
        // After a failure, release() clears these fields, so loading is retried every frame. Only
        // the first failure is logged, until a success clears the flag.
        if (source != null && targetTexture != null && animatedTexture != null) {
            return true;
        }
        try {
            try (InputStream stream = mc.m_91098_().m_215595_(RING)) {
                source = NativeImage.m_85058_(stream);
            }
            // The masks copy pixels from source by coordinate, so its size must match the 128x128
            // textures.
            if (source.m_84982_() != 128 || source.m_85084_() != 128) {
                throw new IOException("Expected original 128x128 T_UIHealth texture");
            }
            targetTexture = new DynamicTexture(128, 128, true);
            animatedTexture = new DynamicTexture(128, 128, true);
            // These ids are what texture() draws in render.
            mc.m_91097_().m_118495_(TARGET_MASK, targetTexture);
            mc.m_91097_().m_118495_(ANIMATED_MASK, animatedTexture);
            warned = false;
            return true;
        } catch (IOException | RuntimeException ex) {
            if (!warned) {
                MinefenScp5kTacz.LOGGER.warn("SCP:5K health texture unavailable; using vanilla hearts", ex);
                warned = true;
            }
            release();
            return false;
        }
    }

    private static void updateMask(DynamicTexture texture, int percent, boolean animated) {
        // The cached values are -1 after release, so the first call after a reload always
        // rebuilds.
        if (texture == null || source == null || (animated ? percent == lastAnimated : percent == lastTarget)) {
            return;
        }
        NativeImage pixels = texture.m_117991_();
        if (pixels == null) {
            return;
        }
        // Keep the source pixels inside a clockwise arc from the top, sized by the percentage.
        double sweep = Mth.m_14045_(percent, 0, 100) * Math.PI * 2.0 / 100.0;
        for (int py = 0; py < 128; py++) {
            for (int px = 0; px < 128; px++) {
                // Measured around the pixel-centre midpoint. Adding π/2 makes straight up 0, and
                // with y growing downward the angle increases clockwise: right is π/2, bottom π,
                // left 3π/2.
                double angle = Math.atan2(py - 63.5, px - 63.5) + Math.PI / 2.0;
                if (angle < 0.0) {
                    angle += Math.PI * 2.0;
                }
                // Pixels outside the arc become 0.
                pixels.m_84988_(px, py, angle <= sweep ? source.m_84985_(px, py) : 0);
            }
        }
        // Uploads the edited pixels so the next draw sees them.
        texture.m_117985_();
        if (animated) {
            lastAnimated = percent;
        } else {
            lastTarget = percent;
        }
    }

    private static float[] healthColor(int health) {
        // Bands include their upper bound: 0–25, 26–50 and 51–75 get their own tints, and anything
        // above 75 is drawn untinted white.
        if (health <= 25) {
            return new float[]{0.651042F, 0.006746F, 0.013222F};
        }
        if (health <= 50) {
            return new float[]{0.708333F, 0.243555F, 0.050283F};
        }
        if (health <= 75) {
            return new float[]{0.708333F, 0.510141F, 0.055141F};
        }
        return new float[]{1f, 1f, 1f};
    }

    /**
     * Scales the ring relative to a 1920x1080 reference screen, clamped to a fixed range.
     */
    private static float responsiveScale(int physicalWidth, int physicalHeight) {
        float referenceFit = Math.min(physicalWidth / 1920.0F, physicalHeight / 1080.0F);
        // Example: 1280x720 gives 0.667 × 1.6 ≈ 1.07, raised to 1.15; 3840x2160 gives 3.2, lowered
        // to 2.2.
        return Mth.m_14036_(referenceFit * 1.60F, 1.15F, 2.20F);
    }

    private static void texture(GuiGraphics g, ResourceLocation image, int x, int y,
                                int width, int height, float red, float green, float blue, float alpha) {
        g.m_280246_(red, green, blue, alpha);
        g.m_280411_(image, x, y, width, height, 0.0F, 0.0F, 128, 128, 128, 128);
        // Resets the tint so later GUI draws are not coloured.
        g.m_280246_(1f, 1f, 1f, 1f);
    }

    private static ResourceLocation id(String path) {
        return new ResourceLocation("tacz_project_pneuma", path);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        release();
    }

    private static void release() {
        Minecraft mc = Minecraft.m_91087_();
        // Clearing this makes the next render reset the timeline instead of animating from stale
        // values.
        lastPlayerEntity = null;
        if (source != null) {
            source.close();
        }
        source = null;
        if (targetTexture != null) {
            mc.m_91097_().m_118513_(TARGET_MASK);
        }
        if (animatedTexture != null) {
            mc.m_91097_().m_118513_(ANIMATED_MASK);
        }
        animatedTexture = null;
        targetTexture = null;
        // Resetting these forces both masks to be rebuilt once the textures are loaded again.
        lastAnimated = lastTarget = -1;
    }

    @Mod.EventBusSubscriber(modid = "tacz_project_pneuma", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Reload {
        private Reload() {
        }

        @SubscribeEvent
        public static void register(RegisterClientReloadListenersEvent event) {
            // Runs release on the client thread after each resource reload, so the next render
            // reads the ring image from the current packs.
            event.registerReloadListener((ResourceManagerReloadListener) resources ->
                    Minecraft.m_91087_().execute(Scp5kHealthHud::release));
        }
    }
}
