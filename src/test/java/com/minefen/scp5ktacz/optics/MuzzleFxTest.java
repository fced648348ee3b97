/*
 * Checks the client's firing effects for TACZ guns: flash textures drawn at the model's
 * muzzle_flash node, muzzle positions captured in first and third person, the smoke puffs and
 * trail after a shot, how these follow synced server config, and how long each muzzle particle
 * type lives. Every test shoots through fire(), which ticks until TACZ's shot time stamp changes,
 * so the vertices held by the shared Drawn buffers are those of the shot's frame. Before each
 * test, hipFire resets the camera, the held bare rifle and the smoke system. It then waits 150 ms,
 * longer than the 100 ms between shots at the pack's 600 rpm.
 */
package com.minefen.scp5ktacz.optics;

import com.minefen.scp5ktacz.client.fx.Scp5kArc9SmokeSystem;
import com.minefen.scp5ktacz.client.fx.Scp5kFirstPersonMuzzleCapture;
import com.minefen.scp5ktacz.client.fx.Scp5kThirdPersonMuzzleCapture;
import com.minefen.scp5ktacz.client.fx.Scp5kWorldFlashParticle;
import com.minefen.scp5ktacz.config.Scp5kWeaponMotionConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;
import com.minefen.scp5ktacz.fx.Scp5kMuzzleParticles;
import com.tacz.guns.client.model.functional.MuzzleFlashRender;
import host.Game;
import net.minecraft.client.CameraType;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.RegistryObject;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MuzzleFxTest {
    private static Game game;
    /**
     * Drawn is installed once and shared by all tests; each test clears its vertices itself before
     * the frames it reads.
     */
    private static Optics.Drawn drawn;

    @BeforeAll
    static void start() {
        game = Optics.start();
        drawn = Optics.Drawn.install(game);
    }

    @BeforeEach
    void hipFire() {
        game.minecraft.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        // A null scope and a null muzzle give a bare rifle, so the open-muzzle flash is chosen.
        Optics.hold(game, Optics.gun(Optics.RIFLE, null, 0, null));
        Scp5kArc9SmokeSystem.clear();
        Optics.pause(150);
    }

    /** Pulls the trigger once and runs the game until TACZ's shot has happened; {@link #drawn} holds that tick's frame. */
    private static void fire() {
        // The shot is detected when the time stamp moves away from this value.
        long before = MuzzleFlashRender.getShootTimeStamp();
        game.mouse(GLFW.GLFW_MOUSE_BUTTON_LEFT, true);
        game.tick();
        game.mouse(GLFW.GLFW_MOUSE_BUTTON_LEFT, false);
        // This allows up to 50 more ticks, 5 ms apart, clearing vertices before each one, so
        // afterwards only the frame of the tick in which the stamp moved is recorded.
        for (int i = 0; i < 50 && MuzzleFlashRender.getShootTimeStamp() == before; i++) {
            Optics.pause(5);
            drawn.vertices.clear();
            game.tick();
        }
    }

    private static void serverConfig(Runnable change) {
        change.run();
        // The client's snapshot is dropped so the new values are synced again during the three
        // ticks.
        SyncedServerConfig.clearClientSnapshot();
        game.tick(3);
    }

    @SuppressWarnings("unchecked")
    private static List<Particle> particles() throws ReflectiveOperationException {
        // The engine's private particles list is read by reflection, so tests can both inspect it
        // and clear it.
        Field field = ParticleEngine.class.getDeclaredField("particles");
        field.setAccessible(true);
        return (List<Particle>) field.get(game.minecraft.f_91061_);
    }

    @Test
    void shotDrawsTheFlashChosenByTheMuzzleAtTheGunsMuzzle() throws Exception {
        fire();
        List<Vector3f> flash = drawn.of("textures/particle/muzzle/flash_ff_open_0");
        assertEquals(8, flash.size(), "an open muzzle without a suppressor: two quads of the full flash");
        // The depth -1.875 follows from the rifle model: idle_view at z 10 and muzzle_flash at z
        // -20 are 30 px apart, and 30 / 16 = 1.875.
        flash.forEach(v -> assertEquals(-1.875F, v.z(), 0.1F, "drawn at the muzzle_flash node"));
        assertNull(MuzzleFlashRender.getMuzzlePosition(), "TACZ's own flash does not run");

        // The suppressor switches the expected texture from ff_open to sf_hider.
        Optics.hold(game, Optics.gun(Optics.RIFLE, null, 0, Optics.SUPPRESSOR));
        Optics.pause(150);
        fire();
        assertEquals(8, drawn.of("muzzle/flash_sf_hider_0").size());

        game.minecraft.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        Optics.pause(150);
        fire();
        assertEquals(8, drawn.of("muzzle/flash_sf_hider_0").size(), "in third person too");
        // recent returns the muzzle that the third-person render captured for this player and gun;
        // source names the node it came from.
        var capture = Scp5kThirdPersonMuzzleCapture.recent(game.localPlayer(), Optics.RIFLE);
        assertEquals("muzzle_flash", capture.source());
        assertFalse(drawn.of("muzzle/arc9_smoke_0").isEmpty(), "the smoke starts at the captured muzzle, drawn in the world");
        // The captured point lies within 3 blocks of the position m_146892_ gives, so it was taken
        // near the player rather than somewhere else in the world.
        assertTrue(capture.position().m_82554_(game.localPlayer().m_146892_()) < 3.0);

        Optics.hold(game, Optics.gun(Optics.PISTOL, null, 0, null));
        game.minecraft.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        // The list is cleared first so that any flash particle found afterwards comes from this
        // shot.
        particles().clear();
        Optics.pause(150);
        fire();
        // The pistol's model has muzzle_pos but no muzzle_flash bone, so no flash is drawn at a
        // node.
        assertTrue(drawn.of("muzzle/flash").isEmpty(), "the pistol has no flash node");
        assertTrue(particles().stream().anyMatch(Scp5kWorldFlashParticle.class::isInstance), "a flash particle in the world instead");
    }

    @Test
    void firstPersonMuzzleIsTakenFromTheRenderedGun() {
        // One tick renders the gun once, which gives the first-person capture a sample.
        game.tick();
        var sample = Scp5kFirstPersonMuzzleCapture.recent(game.minecraft.f_91073_, Optics.RIFLE);
        assertNotNull(sample);
        Vec3 look = game.localPlayer().m_20252_(1.0F);
        Vec3 ahead = sample.position().m_82546_(game.localPlayer().m_146892_());
        // Expected distance: the 30 px between idle_view and muzzle_flash make 30 / 16 = 1.875
        // blocks along the look vector, with 0.15 slack.
        assertEquals(1.88, ahead.m_82526_(look), 0.15, "the muzzle_flash node is 30 px ahead of the hip view");
        // A dot product above 0.99 keeps the captured direction within about 8 degrees of the look
        // vector.
        assertTrue(sample.direction().m_82526_(look) > 0.99);
    }

    @Test
    void smokePuffsAfterTheShotThenTrailsAndFades() {
        fire();
        // Each puff is one quad of 4 vertices, so 12 vertices are three puffs, and the streak is
        // one quad.
        assertEquals(12, drawn.of("muzzle/arc9_smoke_0").size(), "three puffs drawn after the hand");
        assertEquals(4, drawn.of("muzzle/arc9_smoke_beam").size(), "and the streak");
        // 50 ticks with 18 ms pauses give at least 0.9 s, enough to outlast the shot puffs but not
        // the trail.
        for (int i = 0; i < 50; i++) {
            game.tick();
            Optics.pause(18);
        }
        drawn.vertices.clear();
        game.frame();
        assertFalse(drawn.of("muzzle/arc9_smoke_0").isEmpty(), "the trail keeps coming after the shot puffs are gone");
        // A further 100 ticks with 25 ms pauses, at least 2.5 s, must outlast the trail too, so
        // nothing named arc9_smoke is left.
        for (int i = 0; i < 100; i++) {
            game.tick();
            Optics.pause(25);
        }
        drawn.vertices.clear();
        game.frame();
        assertTrue(drawn.of("muzzle/arc9_smoke").isEmpty());
    }

    @Test
    void firingEffectsFollowTheServerConfig() {
        // The value -1 turns the smoke off while the flash is still drawn.
        serverConfig(() -> Scp5kWeaponMotionConfig.MUZZLE_SMOKE_PARTICLES.set(-1));
        fire();
        assertTrue(drawn.of("muzzle/arc9_smoke").isEmpty());
        assertFalse(drawn.of("muzzle/flash").isEmpty());
        serverConfig(() -> Scp5kWeaponMotionConfig.MUZZLE_SMOKE_PARTICLES.set(20));
        Scp5kArc9SmokeSystem.clear();
        Optics.pause(150);
        fire();
        // With 20 requested, 48 vertices are 12 quads, so the puff count is capped at twelve.
        assertEquals(48, drawn.of("muzzle/arc9_smoke_0").size(), "at most twelve puffs");
        serverConfig(() -> Scp5kWeaponMotionConfig.FIRING_FX_ENABLED.set(false));
        Optics.pause(150);
        fire();
        // With firing effects off, nothing under muzzle/ is drawn and TACZ's own flash sets its
        // muzzle position again.
        assertTrue(drawn.of("muzzle/").isEmpty());
        assertNotNull(MuzzleFlashRender.getMuzzlePosition(), "TACZ draws its own flash again");
        // Both settings are restored in one sync: effects on and 0 smoke particles.
        serverConfig(() -> {
            Scp5kWeaponMotionConfig.FIRING_FX_ENABLED.set(true);
            Scp5kWeaponMotionConfig.MUZZLE_SMOKE_PARTICLES.set(0);
        });
    }

    @Test
    void everyMuzzleParticleTypeSpawnsThroughItsProviderAndDies() throws Exception {
        for (RegistryObject<SimpleParticleType> type : List.of(Scp5kMuzzleParticles.FLASH_FF_HIDER, Scp5kMuzzleParticles.FLASH_FF_OPEN,
                Scp5kMuzzleParticles.FLASH_SF_HIDER, Scp5kMuzzleParticles.FLASH_SF_OPEN, Scp5kMuzzleParticles.SMOKE_FF,
                Scp5kMuzzleParticles.SMOKE_RING, Scp5kMuzzleParticles.SMOKE_HEAVY, Scp5kMuzzleParticles.SMOKE_SIDE,
                Scp5kMuzzleParticles.SMOKE_SF, Scp5kMuzzleParticles.SMOKE_SF_PLUME, Scp5kMuzzleParticles.HOT_SMOKE)) {
            // Each type is spawned at (0.5, 65, 2.5), and the newest particle is taken from the
            // end of the engine's list.
            game.minecraft.f_91073_.m_6493_(type.get(), true, 0.5, 65, 2.5, 0, 0.01, 0);
            Particle particle = particles().get(particles().size() - 1);
            int ticks = 0;
            // The loop ticks until m_107276_ turns false, capped at 400 so that a particle which
            // never dies fails the assertion instead of hanging.
            while (particle.m_107276_() && ticks < 400) {
                game.tick();
                ticks++;
            }
            assertFalse(particle.m_107276_(), type.getId().toString());
            // The count includes the tick on which the particle was found dead, so six ticks of
            // life show as 7.
            if (particle instanceof Scp5kWorldFlashParticle) assertEquals(7, ticks, "a flash lives six ticks");
        }
    }
}
