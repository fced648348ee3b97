/*
 * Checks variable-zoom scope rendering on the rifle from Optics. Without a shader pack, the lens
 * shader path magnifies only inside the tracked ocular. The picture-in-picture path renders the
 * world again at a narrow FOV and copies it into the ocular; the tests also check where that
 * copy's scissor sits and when capture starts at each magnification. Aim offsets are converted to
 * screen positions and back. A ComputeFov listener records the world FOV of each capture pass in
 * CAPTURE_FOVS, which tests read to see whether a capture ran and at which FOV. Before each test
 * both PIP options are on, aiming stops and the rifle is held again at zoom number 1, which is 3x.
 */
package com.minefen.scp5ktacz.optics;

import com.minefen.scp5ktacz.client.Scp5kFovEvents;
import com.minefen.scp5ktacz.client.variablezoom.ScopePipCapture;
import com.minefen.scp5ktacz.client.variablezoom.VariableZoomAimProjection;
import com.minefen.scp5ktacz.client.variablezoom.VariableZoomConfig;
import com.minefen.scp5ktacz.client.variablezoom.VariableZoomController;
import com.minefen.scp5ktacz.client.variablezoom.VariableZoomLensTracker;
import com.minefen.scp5ktacz.client.variablezoom.VariableZoomOpticResolver;
import com.minefen.scp5ktacz.client.variablezoom.VariableZoomScopeEffect;
import com.tacz.guns.util.math.MathUtil;
import host.Game;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScopeViewTest {
    private static Game game;
    /** The world FOV of each narrow-FOV capture pass since the last clear. */
    private static final List<Double> CAPTURE_FOVS = new ArrayList<>();

    @BeforeAll
    static void start() {
        game = Optics.start();
        MinecraftForge.EVENT_BUS.addListener((ViewportEvent.ComputeFov event) -> {
            // Only world-FOV events (usedConfiguredFov) fired inside a capture pass are recorded,
            // so the normal view never adds to the list.
            if (event.usedConfiguredFov() && ScopePipCapture.isCapturePass()) CAPTURE_FOVS.add(event.getFOV());
        });
    }

    @BeforeEach
    void scope() {
        VariableZoomConfig.SCOPE_PIP_RERENDER_ENABLED.set(true);
        VariableZoomConfig.SCOPE_PIP_SHARP_NO_SHADER_ENABLED.set(true);
        // Aim is released first so each test starts from the hip.
        Optics.aim(game, false);
        scope(1);
    }

    /** Holds the rifle with the scope at this zoom number; the wheel zoom starts again from it. */
    private static void scope(int zoomNumber) {
        Optics.hold(game, Optics.gun(Optics.RIFLE, Optics.SCOPE, zoomNumber, null));
        // State is cleared after the new stack arrives, so the wheel zoom restarts from the
        // stack's zoom number and old captures are forgotten.
        VariableZoomController.clearAllState();
        CAPTURE_FOVS.clear();
    }

    private static float uniform(String name, int index) throws ReflectiveOperationException {
        // The value is read from the first cached scope effect by reflection; index picks a
        // component, so LensRadius 0 and 1 are the x and y radii.
        Field field = VariableZoomScopeEffect.class.getDeclaredField("cachedScopeEffects");
        field.setAccessible(true);
        @SuppressWarnings("unchecked") List<EffectInstance> effects = (List<EffectInstance>) field.get(null);
        return effects.get(0).m_108952_(name).m_166760_().get(index);
    }

    private static Map<?, ?> samplers(ShaderInstance shader) throws ReflectiveOperationException {
        // The shader's private samplerMap is exposed so tests can see which texture was bound
        // last.
        Field field = ShaderInstance.class.getDeclaredField("samplerMap");
        field.setAccessible(true);
        return (Map<?, ?>) field.get(shader);
    }

    @Test
    void lensShaderMagnifiesInsideTheTrackedLensWithoutAShaderPack() throws Exception {
        // With PIP off, the lens shader path is the one used.
        VariableZoomConfig.SCOPE_PIP_RERENDER_ENABLED.set(false);
        Optics.aim(game, true);
        var state = VariableZoomOpticResolver.getLocalScopeState(game.minecraft, 1);
        var lens = VariableZoomLensTracker.getFreshSample(state.heldItemKey());
        assertNotNull(lens, "the scope model's ocular was tracked on screen");
        // When aimed, the ocular sits at the screen centre, 0.5 on both axes within 0.01.
        assertEquals(0.5F, lens.apertureCenterX(), 0.01F);
        assertEquals(0.5F, lens.apertureCenterY(), 0.01F);

        // Zoom number 1 gives the shader a magnification of 3.
        assertEquals(3.0F, uniform("Magnification", 0), 1e-4);
        assertEquals(1.0F, uniform("LensBlend", 0), 1e-4);
        assertEquals(lens.apertureCenterX(), uniform("ApertureCenter", 0), 1e-4);
        assertEquals(lens.apertureRadiusX(), uniform("LensRadius", 0), 1e-4);
        assertEquals(lens.apertureRadiusY(), uniform("LensRadius", 1), 1e-4);
        assertEquals(0.5F, uniform("SampleCenter", 0), 0.01F);
        // The expected world FOV is the option value times the player's factor, with no
        // magnification in it.
        double unmagnified = game.minecraft.f_91066_.m_231837_().m_231551_() * game.localPlayer().m_108565_();
        assertEquals(unmagnified, VariableZoomScopeEffect.getEffectiveWorldFov(), 1e-3, "the world keeps its FOV: only the lens is magnified");
        // 40 is the views_fov entry for zoom number 1.
        assertEquals(40.0F, Scp5kFovEvents.getFinalWeaponModelFov(), 1e-3, "the gun model takes the scope view's FOV");
        assertTrue(CAPTURE_FOVS.isEmpty());
    }

    @Test
    void pipRendersANarrowFovWorldAndCopiesTheFrame() throws Exception {
        Optics.aim(game, true);
        assertFalse(CAPTURE_FOVS.isEmpty());
        double world = VariableZoomScopeEffect.getEffectiveWorldFov();
        // The last capture's FOV is 3x converted against the world FOV by
        // MathUtil.magnificationToFov.
        assertEquals(MathUtil.magnificationToFov(3, world), CAPTURE_FOVS.get(CAPTURE_FOVS.size() - 1), 1e-3);
        assertTrue(ScopePipCapture.hasCapture() && ScopePipCapture.shouldComposite());
        assertFalse(ScopePipCapture.isCapturePass());

        float yaw = game.localPlayer().m_146908_();
        // The main framebuffer is filled with red so the later read can tell whether it was
        // cleared after the capture was copied.
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, game.minecraft.m_91385_().f_83920_);
        GL11.glClearColor(1, 0, 0, 1);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
        CAPTURE_FOVS.clear();
        Map<?, ?> blitSamplers = samplers(game.minecraft.f_91063_.f_172635_);
        // Emptying the blit shader's sampler map makes the next bind show which texture the copy
        // used.
        blitSamplers.clear();
        while (CAPTURE_FOVS.isEmpty()) game.frame();
        // Yaw is compared exactly: a capture may turn the player, but it must restore the same
        // value.
        assertEquals(yaw, game.localPlayer().m_146908_(), 0.0F, "the player turns back after the capture");
        // A DiffuseSampler holding a texture id other than the one m_83975_ returns shows the blit
        // read the PIP copy.
        assertTrue(blitSamplers.get("DiffuseSampler") instanceof Integer texture && texture != game.minecraft.m_91385_().m_83975_(),
                "the copy was blitted into the scope's ocular stencil");
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, game.minecraft.m_91385_().f_83920_);
        int[] pixel = new int[1];
        GL11.glReadPixels(0, 0, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixel);
        // A red byte of 0 shows the red fill was cleared.
        assertEquals(0, pixel[0] & 0xFF, "the main target is cleared for the normal pass once the capture is copied");
    }

    @Test
    void pipScissorHoldsALensAboveTheMiddle() throws Exception {
        Optics.aim(game, true);
        int[] box = new int[4];
        ShaderInstance blit = game.minecraft.f_91063_.f_172635_;
        Field field = ShaderInstance.class.getDeclaredField("samplerMap");
        field.setAccessible(true);
        Object kept = field.get(blit);
        // The map is swapped for one that reads the scissor box whenever a sampler is set.
        field.set(blit, new LinkedHashMap<String, Object>() {
            @Override
            public Object put(String name, Object texture) {
                GL11.glGetIntegerv(GL11.GL_SCISSOR_BOX, box); // as the PIP copy is bound for the blit
                return super.put(name, texture);
            }
        });
        try {
            game.mouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT, false);
            game.tick(5); // the gun heads back to the hip: the lens rises
            var lens = VariableZoomLensTracker.getFreshSample(VariableZoomOpticResolver.getLocalScopeState(game.minecraft, 1).heldItemKey());
            // The lens centre is above 0.55 here, against 0.5 when fully aimed.
            assertTrue(lens.apertureCenterY() > 0.55F, "above the middle: " + lens.apertureCenterY());
            // The scissor's centre in pixels is its y plus half its height; it must match the lens
            // height times m_85442_ within 4 pixels.
            assertEquals(lens.apertureCenterY() * game.minecraft.m_91268_().m_85442_(), box[1] + box[3] / 2.0F, 4.0F, "the scissor is centred on the lens");
        } finally {
            // The original map is put back even if an assertion fails, since later tests use the
            // same blit shader.
            field.set(blit, kept);
        }
    }

    @Test
    void pipStartsAtItsMagnificationOnceTheAimHasBegun() {
        game.tick(5);
        // Five ticks at the hip must produce no capture.
        assertTrue(CAPTURE_FOVS.isEmpty(), "no capture before aiming");
        // Zoom number 0 is 1.5x, the lowest step.
        scope(0);
        Optics.aim(game, true);
        assertFalse(CAPTURE_FOVS.isEmpty(), "1.5x is sharp enough for the capture without a shader pack");

        VariableZoomConfig.SCOPE_PIP_SHARP_NO_SHADER_ENABLED.set(false);
        CAPTURE_FOVS.clear();
        game.tick(5);
        // With the sharp no-shader option off, 1.5x captures stop, because that path begins only
        // at 2.6x.
        assertTrue(CAPTURE_FOVS.isEmpty(), "the legacy path starts at 2.6x");
        // Switching to 3x, above 2.6x, brings the captures back.
        scope(1);
        game.tick(5);
        assertFalse(CAPTURE_FOVS.isEmpty());
    }

    @Test
    void aimOffsetsProjectOntoTheScreenAndBack() {
        // aspect is 854 / 480, about 1.78.
        double aspect = 854.0 / 480.0;
        var projected = VariableZoomAimProjection.projectOffsetsToScreen(5, 0, 70);
        // Worked check: x = 0.5 + tan 5° / (aspect * tan 35°) / 2, where 35° is half of the 70°
        // FOV; 0.0875 / (1.779 * 0.700) / 2 gives about 0.535.
        assertEquals(0.5 + Math.tan(Math.toRadians(5)) / (aspect * Math.tan(Math.toRadians(35))) / 2, projected.x(), 1e-5);
        assertEquals(0.5F, projected.y(), 1e-6);
        // screenToOffsets undoes the projection, so index 0 comes back as the 5 degrees put in.
        assertEquals(5.0F, VariableZoomAimProjection.screenToOffsets(projected.x(), projected.y(), 70)[0], 1e-3);
        // A pitch offset of -10 lands above the middle, with y over 0.5.
        assertTrue(VariableZoomAimProjection.projectOffsetsToScreen(0, -10, 70).y() > 0.5F, "looking up projects upwards");
        // At FOV 1, a 5° offset falls outside the view, so the result is marked invalid.
        assertFalse(VariableZoomAimProjection.projectOffsetsToScreen(5, 0, 1).valid());
        // At FOV 179, screenToOffsets returns null even for the screen centre.
        assertNull(VariableZoomAimProjection.screenToOffsets(0.5F, 0.5F, 179));
    }
}
