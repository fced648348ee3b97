/*
 * Checks the extra damage from special ammo. When a shooter tagged "9w" fires an ammo family
 * matched by Scp5kNineTailedFoxAmmo at a player on the configured team, 6 damage becomes 9 and
 * Resistance II does not reduce it. With any one condition missing, Resistance II takes 6 down to
 * 3.6. Each shot uses a new target player, which then moves out of the line of fire. The ammo
 * matcher is also tested on its own.
 */
package com.minefen.scp5ktacz.core;

import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.minefen.scp5ktacz.util.Scp5kNineTailedFoxAmmo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.*;
import net.minecraft.world.scores.PlayerTeam;
import org.junit.jupiter.api.*;

import java.util.*;
import java.util.stream.Stream;

import static com.minefen.scp5ktacz.core.GunKit.GAME;
import static org.junit.jupiter.api.Assertions.assertEquals;

class MtfAmmoTest {
    private static final String DATA = "{\"ammo\":\"tacz:%s\",\"rpm\":600,\"bullet\":{\"speed\":200,\"damage\":6,\"friction\":0}}";
    private static ResourceLocation lapua;
    private static ResourceLocation rifle;
    private static final Map<String, PlayerTeam> TEAMS = new HashMap<>();
    /**
     * Counts targets, giving each a unique name and a unique parking spot.
     */
    private static int targets;

    @BeforeAll
    static void setUp() {
        lapua = GunKit.gun("awp", "sniper", DATA.formatted("338_lapua"));
        rifle = GunKit.gun("m4", "rifle", DATA.formatted("556x45"));
        for (String team : List.of("scp", "mtf")) TEAMS.put(team, GAME.server.m_129783_().m_6188_().m_83492_(team));
        // Tags the shooter, which is one of the conditions for the extra damage.
        GAME.player.m_19880_().add("9w");
    }

    /** A new player 3 blocks ahead, on a team, with Resistance of the given amplifier. */
    private static ServerPlayer target(String team, int resistance) {
        ServerPlayer target = GAME.addPlayer("Target" + targets++);
        target.m_6034_(0.5, 64, 3.5);
        GAME.server.m_129783_().m_6188_().m_6546_(target.m_6302_(), TEAMS.get(team));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 6000, resistance));
        return target;
    }

    /** Health the target lost to one shot; then it leaves the line of fire. */
    private static float shot(ResourceLocation gun, ServerPlayer target) {
        GunKit.hold(GunKit.stack(gun));
        GunKit.fire();
        GAME.tick(2);
        // Each target is parked at its own x past 40 so later shots cannot hit it.
        target.m_6034_(40 + targets, 64, 0.5);
        // The loss is measured from a full 20 health.
        return 20 - target.m_21223_();
    }

    @Test
    void specialAmmoHitsAnScpHarderThroughResistance() {
        assertEquals(9, shot(lapua, target("scp", 1)), 1e-4, "6 x 1.5, Resistance II bypassed");
    }

    @Test
    void everyConditionCounts() {
        // Resistance II cuts damage by 40%, so 6 × 0.6 = 3.6.
        assertEquals(3.6f, shot(rifle, target("scp", 1)), 1e-4, "other ammo");
        assertEquals(3.6f, shot(lapua, target("mtf", 1)), 1e-4, "other team");
        GAME.player.m_19880_().remove("9w");
        assertEquals(3.6f, shot(lapua, target("scp", 1)), 1e-4, "shooter not tagged");
        GAME.player.m_19880_().add("9w");
        GunKit.set(Scp5kCommonConfig.MTF9W_TARGET_TEAM, "mtf");
        assertEquals(9, shot(lapua, target("mtf", 1)), 1e-4, "the configured team");
        // Puts the target team back to "scp" for the tests that follow.
        GunKit.set(Scp5kCommonConfig.MTF9W_TARGET_TEAM, "scp");
        // Amplifier 4 is Resistance V, which blocks all of the damage even with the special ammo.
        assertEquals(0, shot(lapua, target("scp", 4)), "Resistance V still stops it");
    }

    @Test
    void ammoFamiliesAreMatchedLoosely() {
        List<String> special = List.of("a:ammo/57x28", "a:338", "a:338-lapua-magnum", "a:12.7x99", "a:50_action_express");
        List<String> other = List.of("a:3380", "a:ammo/", "a:9mm_338lapua");
        assertEquals(List.of(true), special.stream().map(id -> Scp5kNineTailedFoxAmmo.isSpecialAmmo(new ResourceLocation(id))).distinct().toList());
        // Lookalike ids and a null id are all rejected.
        assertEquals(List.of(false), Stream.concat(other.stream().map(ResourceLocation::new), Stream.of((ResourceLocation) null))
                .map(Scp5kNineTailedFoxAmmo::isSpecialAmmo).distinct().toList());
    }
}
