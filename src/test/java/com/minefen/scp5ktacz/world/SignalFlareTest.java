/*
 * Tests the flare items and entity: an unlit flare that ignites before it is thrown, a burning
 * flare thrown or kept in hand with its fuel counting down, and a burning flare dropped as an item
 * entity. Each test starts with no flares or item entities in the searched box, the player at the
 * same spot and an empty hand. flare() finds the thrown entity and settle() waits for it to rest.
 */
package com.minefen.scp5ktacz.world;

import com.minefen.scp5ktacz.flare.SignalFlareBurningItem;
import com.minefen.scp5ktacz.flare.SignalFlareEntity;
import com.minefen.scp5ktacz.flare.SignalFlareRegistry;
import host.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SignalFlareTest {
    static Game game;
    static ServerLevel level;

    @BeforeAll
    static void start() {
        game = Play.start();
        level = game.server.m_129783_();
    }

    @BeforeEach
    void clear() {
        Play.around(e -> e instanceof SignalFlareEntity || e instanceof ItemEntity).forEach(Entity::m_146870_);
        game.localPlayer().m_6034_(0.5, 64, 0.5);
        Play.hold(ItemStack.f_41583_);
    }

    static SignalFlareEntity flare() {
        List<Entity> found = Play.around(e -> e instanceof SignalFlareEntity);
        // Returns null rather than failing when no flare exists, so a test can assert that none
        // was thrown yet.
        return found.isEmpty() ? null : (SignalFlareEntity) found.get(0);
    }

    static SignalFlareEntity settle(SignalFlareEntity flare) {
        // Waits at most 100 ticks and fails if the flare has still not settled.
        for (int i = 0; i < 100 && !flare.isSettled(); i++) game.tick();
        assertTrue(flare.isSettled());
        return flare;
    }

    @Test
    void unlitFlareIgnitesIsThrownLitWithSparksSettlesAndIsPickedUpBurning() {
        Play.hold(new ItemStack(SignalFlareRegistry.UNLIT.get()));
        Play.lookAt(0.5, 64, 4.5);
        Play.use();
        // The click itself already ran two ticks; after 13 more the unlit flare is still in hand,
        // and after 3 more it has been thrown, so ignition ends between those points.
        game.tick(13);
        assertNull(flare(), "still igniting");
        assertSame(SignalFlareRegistry.UNLIT.get(), game.player.m_21205_().m_41720_());
        game.tick(3);
        SignalFlareEntity thrown = flare();
        assertNotNull(thrown);
        assertTrue(game.player.m_21205_().m_41619_());
        assertTrue(thrown.getFuel() > 1180);
        game.tick();
        // The particle count is read back as text and parsed; it must exceed 10.
        assertTrue(Integer.parseInt(game.minecraft.f_91061_.m_107403_()) > 10, "its sparks, halo and smoke");

        settle(thrown);
        int fuel = thrown.getFuel();
        Play.pickUp(thrown);
        assertTrue(thrown.m_213877_());
        ItemStack picked = game.player.m_21205_();
        assertSame(SignalFlareRegistry.BURNING.get(), picked.m_41720_());
        // pickUp runs four ticks (two while aiming, two for the click), so the picked item's fuel
        // may differ from the settled flare's; the check allows 5.
        assertTrue(Math.abs(SignalFlareBurningItem.fuel(picked) - fuel) <= 5, "picked up burning, with its fuel");
    }

    @Test
    void burningFlareIsThrownWithItsFuelAndBurnsDownToASpentItem() {
        Play.hold(SignalFlareBurningItem.withFuel(60));
        Play.lookAt(0.5, 64, 4.5);
        Play.use();
        SignalFlareEntity thrown = flare();
        // Fuel starts at 60 and the throw's ticks burn a little, so it must land in 51 to 60.
        assertTrue(thrown.getFuel() <= 60 && thrown.getFuel() > 50);
        settle(thrown);
        // Sixty more ticks outlast any fuel left after settling, so the entity must be gone and
        // exactly one spent item dropped.
        game.tick(60);
        assertTrue(thrown.m_213877_());
        List<Entity> spent = Play.around(e -> e instanceof ItemEntity item && item.m_32055_().m_150930_(SignalFlareRegistry.SPENT.get()));
        assertEquals(1, spent.size());
    }

    @Test
    void heldFlareBurnsDownSetsAHitTargetOnFireAndGoesOutInWater() {
        ServerPlayer alex = game.addPlayer("Alex");
        Play.hold(SignalFlareBurningItem.withFuel(200));
        game.tick(10);
        int fuel = SignalFlareBurningItem.fuel(game.player.m_21205_());
        // Holding took two ticks and ten more follow, so 200 fuel at one a tick comes to about
        // 188, inside the 181 to 194 window.
        assertTrue(fuel < 195 && fuel > 180, "one fuel a tick: " + fuel);

        Play.lookAt(alex.m_20185_(), alex.m_20186_() + 1, alex.m_20189_());
        Play.click(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertTrue(alex.m_6060_(), "the hit sets it on fire");
        // The bound is the fuel read before the hit minus 20; the click's own ticks burn more, so
        // the drop must exceed 20.
        assertTrue(SignalFlareBurningItem.fuel(game.player.m_21205_()) < fuel - 20, "a hit costs 20 fuel");

        // The block goes in the player's own cell (the player stands at 0.5, 64, 0.5); the
        // assertion message calls it water. It is removed again before the check.
        level.m_7731_(new BlockPos(0, 64, 0), Blocks.f_49990_.m_49966_(), 3);
        game.tick(2);
        level.m_7471_(new BlockPos(0, 64, 0), false);
        assertSame(SignalFlareRegistry.SPENT.get(), game.player.m_21205_().m_41720_(), "water puts it out");
    }

    @Test
    void droppedBurningFlareKeepsBurningOnTheGround() {
        Play.hold(SignalFlareBurningItem.withFuel(40));
        game.press(GLFW.GLFW_KEY_Q);
        // One tick holding Q drops the held flare as an item entity, which the next line fetches.
        game.tick();
        game.release(GLFW.GLFW_KEY_Q);
        ItemEntity dropped = (ItemEntity) Play.around(e -> e instanceof ItemEntity).get(0);
        int fuel = SignalFlareBurningItem.fuel(dropped.m_32055_());
        game.tick(10);
        // The dropped stack loses one fuel per tick: ten ticks take exactly 10.
        assertEquals(fuel - 10, SignalFlareBurningItem.fuel(dropped.m_32055_()), "burning on the ground");
        game.tick(40);
        // It started with at most 40 fuel, so after 50 ticks on the ground it has become the spent
        // item.
        assertSame(SignalFlareRegistry.SPENT.get(), dropped.m_32055_().m_41720_());
    }
}
