/*
 * Checks aim-down-sights tuning in a running game. A rifle and a pistol entry built from one JSON
 * template get different aim times and speed modifiers, so the gun type decides them. The aim-time
 * rule is also called directly with a progress value, a direction, a handling profile and a capped
 * config. Sprinting is checked against aiming. Helpers read the player's attribute modifiers by id
 * and bound the aim time from clock readings around each tick. All tests share the one game in
 * GunKit, so each stops aiming and puts back any config it changed.
 */
package com.minefen.scp5ktacz.core;

import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.entity.shooter.LivingEntitySpeedModifier;
import com.tacz.guns.resource.index.CommonGunIndex;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.*;
import org.junit.jupiter.api.*;
import org.lwjgl.glfw.GLFW;

import java.util.UUID;

import static com.minefen.scp5ktacz.core.GunKit.GAME;
import static com.minefen.scp5ktacz.util.Scp5kAdsTuning.getAdsMoveRatio;
import static com.minefen.scp5ktacz.util.Scp5kAdsTuning.resolveAimTime;
import static org.junit.jupiter.api.Assertions.*;

class AdsTuningTest {
    private static final UUID ADS = UUID.fromString("3B175C0D-9472-4B91-9E5B-32B55B6F5A21");
    private static final UUID SPRINT = UUID.fromString("C31928D6-8F04-46D2-B915-78BD49154684");
    /**
     * The first %s is aim_time and the second adds JSON before the closing brace. Both guns are
     * given 0.2, yet they are expected to take 0.37 s and 0.30 s.
     */
    private static final String DATA = "{\"ammo\":\"test:9mm\",\"aim_time\":%s,\"movement_speed\":{\"aim\":-0.5}%s}";
    private static ResourceLocation rifle;
    private static ResourceLocation pistol;

    @BeforeAll
    static void pack() {
        rifle = GunKit.gun("rifle", "rifle", DATA.formatted(0.2, ""));
        pistol = GunKit.gun("pistol", "pistol", DATA.formatted(0.2, ""));
    }

    private static double amount(UUID id) {
        AttributeModifier modifier = GAME.player.m_21051_(Attributes.f_22279_).m_22111_(id);
        // NaN marks a modifier that is absent, so a check for its removal is kept apart from a
        // modifier whose amount is 0.
        return modifier == null ? Double.NaN : modifier.m_22218_();
    }

    private static float progress() {
        return IGunOperator.fromLivingEntity(GAME.player).getSynAimingProgress();
    }

    // Aims until the server's progress is full; the bounds of the aim time T (s) its steps imply:
    // p = (t_last - t_before_first + ticks) / (1000 T), each aim tick's clock within its game tick.
    private static double[] aimTime() {
        // previous holds the clock before and after the last game tick. first keeps that pair for
        // the tick before progress first rose, because aiming began somewhere inside it.
        long[] previous = {System.currentTimeMillis(), 0}, first = null;
        GAME.tick();
        previous[1] = System.currentTimeMillis();
        GAME.mouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT, true);
        double[] bounds = null;
        // bounds stays null if no tick ever shows a progress strictly between 0 and 1.
        for (int n = 0, i = 0; i < 80 && progress() < 1; i++) {
            GunKit.sleep(25);
            long before = System.currentTimeMillis();
            GAME.tick();
            long after = System.currentTimeMillis();
            float p = progress();
            if (p > 0 && first == null) first = previous;
            // n counts the partial ticks. For example, first = (1000, 1010) and a tick at before
            // 1200, after 1210 with p = 0.5 and n = 1 give (1200-1010+1)/500 = 0.382 to
            // (1210-1000+1)/500 = 0.422 s.
            if (p > 0 && p < 1) bounds = new double[]{(before - first[1] + ++n) / (1000.0 * p), (after - first[0] + n) / (1000.0 * p)};
            previous = new long[]{before, after};
        }
        GAME.tick();
        return bounds;
    }

    private static void stopAiming() {
        GAME.mouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT, false);
        for (int i = 0; i < 80 && progress() > 0; i++) {
            GunKit.sleep(25);
            GAME.tick();
        }
    }

    private static void assertAimTime(double expected, double[] t) {
        // Each bound gets 2 ms of slack for clock granularity.
        assertTrue(t[0] - 0.002 <= expected && expected <= t[1] + 0.002, expected + " not in " + t[0] + ".." + t[1]);
    }

    private static CommonGunIndex index(ResourceLocation id) {
        return TimelessAPI.getCommonGunIndex(id).orElseThrow();
    }

    @Test
    void rifleAndPistolAimAndMoveByTheirClass() {
        GunKit.hold(GunKit.stack(rifle));
        assertAimTime(0.37, aimTime());
        // The pack says aim -0.5, but the mod's own modifier is -0.30 for the rifle and -0.16 for
        // the pistol. The library's own aim modifier stays at 0.
        assertEquals(-0.30, amount(ADS), 1e-5, "the mod keeps a modifier within 1e-5");
        assertEquals(0, amount(LivingEntitySpeedModifier.SPEED_UUID), "no TACZ aim slowdown");
        stopAiming();
        // After aiming ends the modifier is still present with amount 0, not removed, so the
        // result is 0 rather than NaN.
        assertEquals(0, amount(ADS), 1e-6);

        GunKit.hold(GunKit.stack(pistol));
        assertAimTime(0.30, aimTime());
        assertEquals(-0.16, amount(ADS), 1e-5);
        stopAiming();
    }

    @Test
    void aimTimeRulesKeepTheClassRecognisable() {
        CommonGunIndex index = index(rifle);
        var data = index.getGunData();
        assertEquals(0.37f, resolveAimTime(index, data, 0.2f, true), 1e-6);
        // Raising the first number from 0.2 to 0.9 adds 0.045 s. With false (leaving ADS) the time
        // becomes 0.21 - 0.0315 = 0.1785.
        assertEquals(0.37f + 0.045f, resolveAimTime(index, data, 0.9f, true), 1e-6, "attachment share");
        assertEquals(0.21f - 0.0315f, resolveAimTime(index, data, 0.0f, false), 1e-6, "leaving ADS");

        String profile = ",\"pneuma_extension\":{\"handling_profile\":\"%s\"}";
        // A padded, capitalised " Sniper " profile on a rifle-type entry is still recognised. It
        // gives 0.46 s and a 0.60 move ratio.
        CommonGunIndex sniper = index(GunKit.gun("dmr", "rifle", DATA.formatted(0.2, profile.formatted(" Sniper "))));
        assertEquals(0.46f, resolveAimTime(sniper, sniper.getGunData(), 0.2f, true), 1e-6);
        assertEquals(0.60f, getAdsMoveRatio(sniper), 1e-6);

        // A 0.3 maximum caps the rifle's 0.37. The next step puts back 0.55 for the other tests.
        GunKit.set(Scp5kCommonConfig.ADS_MAX_TIME, 0.3);
        assertEquals(0.3f, resolveAimTime(index, data, 0.2f, true), 1e-6);
        GunKit.set(Scp5kCommonConfig.ADS_MAX_TIME, 0.55);
    }

    @Test
    void sprintReachesTheConfiguredRatioAndAimingEndsIt() {
        GunKit.hold(GunKit.stack(rifle));
        GAME.press(GLFW.GLFW_KEY_W);
        GAME.press(GLFW.GLFW_KEY_LEFT_CONTROL);
        GAME.tick(5);
        assertTrue(GAME.player.m_20142_());
        // 1.5 / 1.3 - 1 ≈ 0.1538 is the extra sprint speed.
        assertEquals(1.5 / 1.3 - 1, amount(SPRINT), 1e-6);

        GAME.mouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT, true);
        GAME.tick(3);
        assertFalse(GAME.player.m_20142_());
        // NaN shows the sprint modifier was removed once aiming began.
        assertEquals(Double.NaN, amount(SPRINT));
        GAME.release(GLFW.GLFW_KEY_LEFT_CONTROL);
        GAME.release(GLFW.GLFW_KEY_W);
        stopAiming();
        // The local player is moved back to the start point that the sprint left.
        GAME.localPlayer().m_6034_(0.5, 64, 0.5);
        GAME.tick(2);
    }
}
