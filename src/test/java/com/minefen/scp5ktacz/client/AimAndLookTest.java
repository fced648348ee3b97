/*
 * Drives one shared Game holding a rifle to check client aiming: the physical aim state reaches
 * the server before each shot, the hip crosshair shifts toward the impact point, point-shoot and
 * braced aim toggle with their keys, ADS takes the weapon class time, and aiming slows and smooths
 * the mouse and sets the sight's model FOV. A Listener on the Forge bus writes the model FOV and
 * one entry per gun fire event into static fields that the tests read. Each test starts with the
 * right button released, the rifle held and the view levelled at yaw 0 and pitch 0.
 */
package com.minefen.scp5ktacz.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.minefen.scp5ktacz.client.render.Scp5kRenderState;
import com.minefen.scp5ktacz.config.Scp5kWeaponMotionConfig;
import com.minefen.scp5ktacz.network.PhysicalAimState;
import com.minefen.scp5ktacz.network.PhysicalAimStateManager;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.entity.EntityKineticBullet;
import host.Game;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Aiming, looking and the shot's physical aim on the client. */
class AimAndLookTest {
    private static Game game;
    /**
     * Last FOV from a ComputeFov event that did not use the configured FOV, i.e. the weapon model
     * pass.
     */
    private static double modelFov;
    /**
     * Client fire events add the firing thread's name; server fire events add whether a fresh aim
     * state was stored on the current tick.
     */
    private static final List<String> shots = new ArrayList<>();

    public static class Listener {
        /**
         * LOWEST priority so the FOV is read after every other listener has changed it.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public void fov(ViewportEvent.ComputeFov event) {
            if (!event.usedConfiguredFov()) modelFov = event.getFOV();
        }

        @SubscribeEvent
        public void fired(GunFireEvent event) {
            if (event.getLogicalSide().isClient()) {
                shots.add(Thread.currentThread().getName());
            } else {
                // Counts as fresh only when an aim state exists and it was stamped on the server's
                // current tick.
                PhysicalAimState state = PhysicalAimStateManager.getFresh(game.player);
                shots.add(state != null && state.serverTick() == game.server.m_129921_() ? "aim state this tick" : "stale");
            }
        }
    }

    @BeforeAll
    static void start() {
        game = Game.start();
        Guns.load();
        MinecraftForge.EVENT_BUS.register(new Listener());
    }

    @BeforeEach
    void holdRifle() {
        // Releasing the right button first means a test that ended while aiming does not leave the
        // next one in ADS; the 300 ms run lets the hold settle.
        game.mouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT, false);
        Guns.hold(game, Guns.RIFLE);
        game.localPlayer().m_146922_(0.0F);
        game.localPlayer().m_146926_(0.0F);
        Guns.run(game, 300);
    }

    private static IClientPlayerGunOperator gun() {
        return IClientPlayerGunOperator.fromLocalPlayer(game.localPlayer());
    }

    /**
     * Presses or releases the right button, then runs the game for the given real time.
     */
    private static void aim(boolean down, long millis) {
        game.mouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT, down);
        Guns.run(game, millis);
    }

    /**
     * Binds the key, then holds it for exactly one tick so the toggle fires once.
     */
    private static void bind(KeyMapping mapping, int key) {
        mapping.m_90848_(InputConstants.Type.KEYSYM.m_84895_(key));
        game.press(key);
        game.tick();
        game.release(key);
    }

    @Test
    void physicalAimReachesTheServerBeforeEachShot() {
        // The sequence must grow between two samples taken 200 ms apart, so aim states keep being
        // sent while idle.
        Guns.run(game, 200);
        long sequence = PhysicalAimStateManager.getFresh(game.player).sequence();
        Guns.run(game, 200);
        PhysicalAimState state = PhysicalAimStateManager.getFresh(game.player);
        assertTrue(state.sequence() > sequence && state.originActive(), state.toString());
        // View-space forward is negative z, so the server's forward offset must be the negated z
        // of the rendered muzzle offset; up must equal y, within 0.01.
        assertEquals(-Scp5kRenderState.muzzleOffset().z(), state.forwardOffset(), 0.01F, "the rendered muzzle is the origin");
        assertEquals(Scp5kRenderState.muzzleOffset().y(), state.upOffset(), 0.01F);

        // Holding fire for 700 ms must give at least eight shots; a single stale server entry or a
        // client entry from another thread fails the check.
        shots.clear();
        game.mouse(GLFW.GLFW_MOUSE_BUTTON_LEFT, true);
        Guns.run(game, 700);
        game.mouse(GLFW.GLFW_MOUSE_BUTTON_LEFT, false);
        Guns.run(game, 100);
        assertTrue(shots.size() >= 8, shots.toString());
        assertTrue(shots.stream().allMatch(s -> s.equals(Thread.currentThread().getName()) || s.equals("aim state this tick")), shots.toString());

        // with TACZ's flash the tracer would start at the drawn muzzle; the true-trajectory origin is used instead
        Guns.serverConfig(game, Scp5kWeaponMotionConfig.FIRING_FX_ENABLED, false);
        try {
            Guns.fire(game, () -> { });
            EntityKineticBullet bullet = null;
            // Takes the last kinetic bullet found in the client level.
            for (var entity : game.minecraft.f_91073_.m_104735_()) if (entity instanceof EntityKineticBullet b) bullet = b;
            List<Vector3f> vertices = new ArrayList<>();
            // The proxy records each vertex position and returns itself for chained calls and null
            // for void ones.
            VertexConsumer capture = (VertexConsumer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{VertexConsumer.class},
                    (proxy, method, args) -> {
                        if (method.getName().equals("m_5954_")) vertices.add(new Vector3f((float) args[0], (float) args[1], (float) args[2]));
                        return method.getReturnType() == void.class ? null : proxy;
                    });
            // Renders the bullet at the origin, so the first vertex shows where the tracer starts.
            game.minecraft.m_91290_().m_114384_(bullet, 0, 0, 0, 0, 1, new PoseStack(), type -> capture, 0xF000F0);
            assertTrue(bullet.getFirstPersonRenderOffset().length() > 0.5F, "TACZ's muzzle offset was set");
            assertTrue(vertices.get(0).length() < 0.1F, "but not drawn: " + vertices.get(0));
        } finally {
            Guns.serverConfig(game, Scp5kWeaponMotionConfig.FIRING_FX_ENABLED, true);
        }
    }

    @Test
    void hipCrosshairMovesToTheImpactPoint() {
        // With nothing near, the crosshair sits within one GUI unit of the screen centre.
        assertTrue(crosshair().length() < 1.0F, "far away the muzzle's offset does not show");
        // Builds a three-block wall at z 4 and waits 200 ms so it syncs; the second loop puts air
        // back so later tests see open ground.
        for (int y = 64; y < 67; y++) game.server.m_129783_().m_7731_(new BlockPos(0, y, 4), Blocks.f_50069_.m_49966_(), 3);
        Guns.run(game, 200);
        // the muzzle is 1/8 left of and below the eye: a shot along the view hits the wall there
        Vector3f at = crosshair();
        for (int y = 64; y < 67; y++) game.server.m_129783_().m_7731_(new BlockPos(0, y, 4), Blocks.f_50016_.m_49966_(), 3);
        // GUI y grows downward, so a positive y is below the centre.
        assertTrue(at.x < -4.0F && at.y > 4.0F, at.toString());
    }

    // where TACZ draws the hip crosshair when the HUD's crosshair layer is drawn, as ForgeGui does each frame
    private static Vector3f crosshair() {
        // NaN marks an undrawn crosshair; every comparison with NaN is false, so the asserts fail.
        Vector3f drawn = new Vector3f(Float.NaN);
        // Overrides the blit to record the sprite's centre transformed through the current pose
        // matrix instead of drawing it.
        GuiGraphics graphics = new GuiGraphics(game.minecraft, game.minecraft.m_91269_().m_110104_()) {
            @Override
            public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int w, int h, int tw, int th) {
                m_280168_().m_85850_().m_252922_().transformPosition(x + w / 2.0F, y + h / 2.0F, 0, drawn);
            }
        };
        // Only the Pre event is posted and the overlay body is empty, so the crosshair is drawn
        // only by listeners.
        MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(graphics,
                new NamedGuiOverlay(VanillaGuiOverlay.CROSSHAIR.id(), (gui, g, partial, width, height) -> { })));
        // Returns the offset from the screen centre in GUI units.
        return drawn.sub(graphics.m_280182_() / 2.0F, graphics.m_280206_() / 2.0F, 0);
    }

    @Test
    void pointShootAndBracedAimToggleWithTheirKeys() throws java.io.IOException {
        // Both mappings must be in the options' key list and unbound, i.e. key code -1.
        List<KeyMapping> keys = List.of(game.minecraft.f_91066_.f_92059_);
        for (KeyMapping key : new KeyMapping[]{Scp5kAimMode.POINT_SHOOT, Scp5kAimMode.BRACED_AIM}) {
            assertTrue(keys.contains(key) && key.getKey().m_84873_() == -1, "registered, unbound");
        }
        // Every key name and toggle message must exist in the mod's English language file.
        JsonObject lang = JsonParser.parseReader(game.minecraft.m_91098_().m_215597_(
                new ResourceLocation("tacz_project_pneuma", "lang/en_us.json"))).getAsJsonObject();
        for (String name : List.of("key.tacz_project_pneuma.point_shoot", "key.tacz_project_pneuma.braced_aim", "key.categories.tacz_project_pneuma",
                "message.tacz_project_pneuma.point_shoot_on", "message.tacz_project_pneuma.point_shoot_off",
                "message.tacz_project_pneuma.braced_on", "message.tacz_project_pneuma.braced_off")) {
            assertTrue(lang.has(name), name);
        }
        bind(Scp5kAimMode.POINT_SHOOT, GLFW.GLFW_KEY_V);
        // Each toggle must set the shown message to its on or off key.
        assertEquals("message.tacz_project_pneuma.point_shoot_on", game.minecraft.f_91065_.f_92990_.getString());
        Guns.run(game, 100);
        // After 100 ms the point-shoot pose must raise the gun by more than 0.003.
        assertTrue(Guns.root(game).offsetY > 0.003, "point-shoot pose raises the gun");
        bind(Scp5kAimMode.POINT_SHOOT, GLFW.GLFW_KEY_V);
        assertEquals("message.tacz_project_pneuma.point_shoot_off", game.minecraft.f_91065_.f_92990_.getString());

        bind(Scp5kAimMode.BRACED_AIM, GLFW.GLFW_KEY_B);
        assertEquals("message.tacz_project_pneuma.braced_on", game.minecraft.f_91065_.f_92990_.getString());
        aim(true, 300);
        // While braced, the right button does not aim; instead the root pose rolls about 0.3
        // radians, within 0.05.
        assertFalse(gun().isAim(), "the right button braces instead of aiming");
        assertEquals(0.3F, Guns.root(game).additionalQuaternion.getEulerAnglesXYZ(new Vector3f()).z, 0.05F, "TACZ's slide pose");
        aim(false, 100);
        bind(Scp5kAimMode.BRACED_AIM, GLFW.GLFW_KEY_B);
        assertEquals("message.tacz_project_pneuma.braced_off", game.minecraft.f_91065_.f_92990_.getString());

        // The reset in finally keeps this setting from leaking into the other tests.
        Scp5kClientConfig.EXIT_ADS_ON_RELOAD.set(true);
        try {
            aim(true, 100);
            assertTrue(gun().isAim());
            game.press(GLFW.GLFW_KEY_R);
            game.release(GLFW.GLFW_KEY_R);
            // Pressing R starts a reload; 300 ms later ADS must be off even though the right
            // button is still down.
            Guns.run(game, 300);
            assertFalse(gun().isAim(), "a reload leaves ADS and keeps it left");
            Guns.run(game, 1000);
            // 1000 ms later the reload has ended and ADS returns while the button is still held.
            assertTrue(gun().isAim(), "until the reload is over");
            aim(false, 100);
        } finally {
            Scp5kClientConfig.EXIT_ADS_ON_RELOAD.set(false);
        }
    }

    @Test
    void adsTakesTheWeaponClassTime() {
        // One tick first, then the loop ticks every 5 ms until aiming progress reaches 1.
        game.tick();
        long start = System.currentTimeMillis();
        game.mouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT, true);
        while (gun().getClientAimingProgress(1) < 1) {
            game.tick();
            Guns.sleep(5);
        }
        // TACZ's own aim time of this gun is 0.25 s; the rifle class takes 0.37 s
        assertTrue(System.currentTimeMillis() - start > 310, "ADS took " + (System.currentTimeMillis() - start));
        aim(false, 400);
    }

    @Test
    void adsSlowsAndSmoothsTheMouse() {
        // A 100-pixel turn while aiming must end below 90% of the same turn from the hip.
        float hip = turn(100);
        aim(true, 600);
        float ads = turn(100);
        aim(false, 400);
        assertTrue(ads < hip * 0.9F, "ADS " + ads + " hip " + hip);
    }

    // the yaw a mouse move gives at once, then in all once the look inertia has caught up
    private static float turn(double pixels) {
        // Yaw right after the move must be under 95% of the yaw reached 300 ms later, showing the
        // turn is spread over time.
        float before = game.localPlayer().m_146908_();
        game.moveMouse(pixels, 0);
        float now = game.localPlayer().m_146908_() - before;
        Guns.run(game, 300);
        float total = game.localPlayer().m_146908_() - before;
        assertTrue(now < total * 0.95F, "inertia: " + now + " of " + total);
        return total;
    }

    @Test
    void sightsSetTheWeaponModelFov() {
        // After 1200 ms of aiming with the red dot, both the event FOV and the final weapon model
        // FOV must be 55, within 0.5.
        Guns.hold(game, Guns.DOT_RIFLE);
        aim(true, 1200);
        assertEquals(55.0, modelFov, 0.5, "the red dot's view FOV");
        assertEquals(55.0F, Scp5kFovEvents.getFinalWeaponModelFov(), 0.5F);
        aim(false, 400);
    }
}
