/*
 * Drives a started game through throwing a glowstick item, then checks the thrown entity's motion,
 * its light as seen by the client and by the colored-light engine, pickup with a right click, and
 * its despawn timer. The game, its level and the config values are static and shared by all tests
 * here, so the tests that change a setting set it back before they end. throwOne is the common
 * setup: it throws from a fixed spot and returns only once the stick has bounced and settled.
 */
package com.minefen.scp5ktacz.world;

import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;
import com.minefen.scp5ktacz.glowstick.GlowstickEntity;
import com.minefen.scp5ktacz.glowstick.GlowstickRegistry;
import host.Game;
import me.erykczy.colorfullighting.common.ColoredLightEngine;
import me.erykczy.colorfullighting.common.accessors.mixin.LevelAttachments;
import me.erykczy.colorfullighting.compat.dynamiclights.DynamicLightsCompat;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class GlowstickTest {
    static Game game;
    static ServerLevel level;

    @BeforeAll
    static void start() {
        game = Play.start();
        level = game.server.m_129783_();
        pickup(true);
    }

    /**
     * Sets pickup on the server config, drops the client's cached copy of the synced settings and
     * ticks three times so the client has the new value before the next action.
     */
    static void pickup(boolean allowed) {
        Scp5kCommonConfig.GLOWSTICK_PICKUP_ENABLED.set(allowed);
        SyncedServerConfig.clearClientSnapshot();
        game.tick(3);
    }

    @BeforeEach
    void clear() {
        // Removes any glowstick left by an earlier test and puts the player back at (0.5, 64,
        // 0.5), so each throw starts from the same place and Play.around finds just the new stick.
        Play.around(e -> e instanceof GlowstickEntity).forEach(Entity::m_146870_);
        game.localPlayer().m_6034_(0.5, 64, 0.5);
        game.tick(2);
    }

    static GlowstickEntity throwOne() {
        Play.hold(new ItemStack(GlowstickRegistry.GLOWSTICK.get()));
        Play.lookAt(0.5, 64, 3.5);
        Play.use();
        assertTrue(game.player.m_21205_().m_41619_());
        GlowstickEntity thrown = (GlowstickEntity) Play.around(e -> e instanceof GlowstickEntity).get(0);
        // fell turns true on the first tick whose f_82480_ component is negative, and bounced only
        // on a later tick where it is positive, so rising straight after the throw is not a
        // bounce; the loop gives up after 100 ticks.
        boolean fell = false, bounced = false;
        for (int i = 0; i < 100 && !thrown.isSettled(); i++) {
            game.tick();
            fell |= thrown.m_20184_().f_82480_ < 0;
            bounced |= fell && thrown.m_20184_().f_82480_ > 0;
        }
        assertTrue(bounced, "it bounces off the floor");
        assertTrue(thrown.isSettled());
        return thrown;
    }

    static int blockLight(BlockPos pos) {
        return LightTexture.m_109883_(LevelRenderer.m_109541_(game.minecraft.f_91073_, pos));
    }

    @Test
    void thrownGlowstickBouncesSettlesLightsTheBlocksAroundAndIsPickedUp() {
        GlowstickEntity thrown = throwOne();
        double rest = thrown.m_20186_();
        // Checked within 0.001, so anything from 64.094 to 64.096 passes.
        assertEquals(64.095, rest, 1e-3, "resting on the floor");
        // Looks the stick up by its id in the client level, so the settled state is shown to have
        // reached the client and not just the server.
        GlowstickEntity seen = (GlowstickEntity) game.minecraft.f_91073_.m_6815_(thrown.m_19879_());
        assertTrue(seen.isSettled());
        game.tick(2);
        BlockPos at = thrown.m_20183_();
        // The asserted values fall by one per block: 15 at the stick's own block, 11 four blocks
        // further along, 0 sixteen blocks away.
        assertEquals(15, blockLight(at), "vanilla light sampling sees it");
        assertEquals(11, blockLight(at.m_7918_(0, 0, 4)));
        assertEquals(0, blockLight(at.m_7918_(0, 0, 16)));

        Play.pickUp(thrown);
        assertTrue(thrown.m_213877_());
        assertSame(GlowstickRegistry.GLOWSTICK.get(), game.player.m_21205_().m_41720_(), "picked up with a right click");
        // The check reads the block at the player's eye position after twelve ticks, not the
        // stick's old block.
        game.tick(12);
        assertEquals(15, blockLight(BlockPos.m_274446_(game.localPlayer().m_146892_())), "its light goes with it, into the hand");
    }

    @Test
    void settledGlowstickFallsWhenItsFloorGoes() {
        GlowstickEntity thrown = throwOne();
        BlockPos floor = thrown.m_20183_().m_7918_(0, -1, 0);
        level.m_7471_(floor, false);
        game.tick(3);
        assertFalse(thrown.isSettled());
        assertTrue(thrown.m_20186_() < 64.0);
        // Puts a block back in the floor cell; the level is shared, and later throws expect to
        // land at the same height.
        level.m_7731_(floor, Blocks.f_50069_.m_49966_(), 3);
    }

    @Test
    void withPickupOffItStaysAndItDespawnsOnItsTimer() {
        // Pickup is off for this part, so the right click below must leave the stick in the world
        // and the hand empty; it is turned back on before the timer part.
        pickup(false);
        GlowstickEntity thrown = throwOne();
        Play.pickUp(thrown);
        assertFalse(thrown.m_213877_());
        assertTrue(game.player.m_21205_().m_41619_());
        pickup(true);
        Scp5kCommonConfig.GLOWSTICK_DESPAWN_SECONDS.set(2);
        // 40 ticks at the game's 20 ticks a second is the 2 seconds set just above.
        game.tick(40);
        assertTrue(thrown.m_213877_(), "gone after 2 s of ticks");
        // Restores the despawn setting so sticks in later tests stay in place.
        Scp5kCommonConfig.GLOWSTICK_DESPAWN_SECONDS.set(300);
    }

    @Test
    void withColorfulLightingItsGreenLightComesThroughTheColoredSampler() {
        GlowstickEntity thrown = throwOne();
        // The compat layer is initialised and ticked once on the client level before sampling, so
        // the stick's light has been passed to the colored engine.
        DynamicLightsCompat.init();
        DynamicLightsCompat.clientTick(game.minecraft.f_91073_);
        BlockPos at = thrown.m_20183_();
        int packed = new ColoredLightEngine().sampleLightColorPacked(new ColoredLightEngine.SectionCursor(), at.m_123341_(), at.m_123342_(), at.m_123343_());
        // The packed color keeps one hex digit per channel: 0x4F5 reads as red 4, green F (15) and
        // blue 5.
        assertEquals(0x4F5, packed, "red 4, green 15, blue 5");
        // Each of the position's three components shifted right by 4 gives the section indices, so
        // the section holding the stick must be marked dirty.
        assertTrue(((LevelAttachments) game.minecraft.f_91073_).colorfullighting$getAccessor().isSectionDirty(at.m_123341_() >> 4, at.m_123342_() >> 4, at.m_123343_() >> 4));
        // A point 30 blocks along z from the origin samples as 0: no light reaches that far.
        assertEquals(0, new ColoredLightEngine().sampleLightColorPacked(new ColoredLightEngine.SectionCursor(), 0, 64, 30));
    }
}
