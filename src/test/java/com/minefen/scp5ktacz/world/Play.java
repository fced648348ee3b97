/*
 * Wraps the shared game in the steps a test player takes: aiming by computing view angles toward a
 * point, clicking and holding keys with ticks in between, putting items in the hand, and reading
 * entities and block states on the server or client side. start stores the Game in the static
 * field the other helpers read, so it must run before them.
 */
package com.minefen.scp5ktacz.world;

import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;
import com.tacz.guns.api.item.IAmmo;
import com.tacz.guns.init.ModItems;
import com.tacz.guns.resource.network.CommonNetworkCache;
import host.Game;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.lwjgl.glfw.GLFW;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** What a person does in the test world: look, click, hold F, hand items over. */
final class Play {
    static Game game;

    static Game start() {
        game = Game.start();
        game.tick(3);
        // a short hold; the client gets it when it asks again
        Scp5kCommonConfig.INTERACTION_HOLD_SECONDS.set(0.15);
        SyncedServerConfig.clearClientSnapshot();
        game.tick(3);
        return game;
    }

    static void lookAt(double x, double y, double z) {
        LocalPlayer p = game.localPlayer();
        // The direction is measured from the player's eye. The first angle, atan2(-dx, dz) in
        // degrees, is 0 for a target straight along +z and -90 for one along +x; the second is
        // minus the elevation, so a target 1 below the eye and 1 away horizontally gives 45.
        Vec3 d = new Vec3(x, y, z).m_82546_(p.m_146892_());
        p.m_146922_((float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_)));
        p.m_146926_((float) Math.toDegrees(-Math.atan2(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_))));
        game.tick(2);
    }

    /** Walks up to a resting thing and right-clicks it. */
    static void pickUp(Entity e) {
        // The player is placed 1.5 blocks toward -z from the target at height 64, then aimed at
        // the target's own position.
        game.localPlayer().m_6034_(e.m_20185_(), 64, e.m_20189_() - 1.5);
        lookAt(e.m_20185_(), e.m_20186_(), e.m_20189_());
        use();
    }

    static List<Entity> around(Predicate<Entity> filter) {
        // Searches a fixed box from -60 to 60 in x and z and -200 to 100 in height; with no entity
        // excluded, all entities inside that the filter accepts are returned, and anything outside
        // is missed.
        return game.server.m_129783_().m_6249_(null, new AABB(-60, -200, -60, 60, 100, 60), filter);
    }

    static void click(int button) {
        // Press and release each get their own tick so the game sees two separate edges.
        game.mouse(button, true);
        game.tick();
        game.mouse(button, false);
        game.tick();
    }

    static void use() {
        click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
    }

    /** Holds F until the condition holds (real time: the hold timer is the server's clock), then lets go. */
    static boolean holdF(BooleanSupplier done) {
        return holdF(done, 3000);
    }

    static boolean holdF(BooleanSupplier done, long millis) {
        game.press(GLFW.GLFW_KEY_F);
        // The deadline is wall-clock time: millis times 1,000,000 nanoseconds, so the default 3000
        // gives three seconds.
        long end = System.nanoTime() + millis * 1_000_000L;
        try {
            // Each pass ticks once and sleeps 10 ms so real time passes for the hold timer; an
            // interrupt is rethrown unchecked.
            while (!done.getAsBoolean() && System.nanoTime() < end) {
                game.tick();
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        game.release(GLFW.GLFW_KEY_F);
        game.tick(2);
        // The condition is evaluated again after F is released and two more ticks, so the result
        // reflects the state after letting go.
        return done.getAsBoolean();
    }

    static void hold(ItemStack stack) {
        // Overwrites the inventory slot given by f_35977_ with the stack, then ticks twice.
        game.player.m_150109_().m_6836_(game.player.m_150109_().f_35977_, stack);
        game.tick(2);
    }

    /** A 30-round rifle of a loaded gun pack, and how many of its rounds the player carries. */
    static ItemStack rifle() {
        // Both definitions are put in the network cache before the item is made, so the gun id
        // resolves: 30 rounds a magazine, 60 to a stack of its ammo.
        CommonNetworkCache.INSTANCE.putAmmo(new ResourceLocation("tacz", "556x45"), "{\"stack_size\":60}");
        CommonNetworkCache.INSTANCE.putGun(new ResourceLocation("tacz", "m4a1"), "{\"type\":\"rifle\"}", "{\"ammo\":\"tacz:556x45\",\"ammo_amount\":30}");
        ItemStack gun = new ItemStack(ModItems.MODERN_KINETIC_GUN.get());
        ModItems.MODERN_KINETIC_GUN.get().setGunId(gun, new ResourceLocation("tacz", "m4a1"));
        return gun;
    }

    static int rounds(Player player) {
        int n = 0;
        // Counts across the f_35974_ list, adding the size of each stack whose item implements
        // IAmmo.
        for (ItemStack stack : player.m_150109_().f_35974_) if (stack.m_41720_() instanceof IAmmo) n += stack.m_41613_();
        return n;
    }

    static BlockState server(BlockPos pos) {
        // server and client read the same position from the two levels, so tests can check that a
        // change was synced.
        return game.server.m_129783_().m_8055_(pos);
    }

    static BlockState client(BlockPos pos) {
        return game.minecraft.f_91073_.m_8055_(pos);
    }

    private Play() {}
}
