/*
 * Drives the tablet terminal through simulated input in a running Game. open gives the local
 * player and one added player a tablet in slot 0 of f_35974_, right-clicks, and waits until the
 * terminal accepts input. point searches the window for the pixel that maps onto a given point of
 * the terminal page and moves the mouse there, and click and drag build on it. Every helper except
 * to reads the static game, so open, or an assignment to game, must run before them.
 */
package com.minefen.scp5ktacz.tablet;

import com.minefen.scp5ktacz.tablet.client.TerminalController;
import com.minefen.scp5ktacz.tablet.client.render.TerminalRenderer;
import com.mojang.blaze3d.platform.Window;
import host.Game;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.simple.SimpleChannel;
import org.lwjgl.glfw.GLFW;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Uses the terminal as the player does: the tablet in hand, the pointer on its screen, keys and typed text. */
public final class TerminalPointer {
    /**
     * Set by open and read by every helper except to, so it must be assigned before any of them
     * runs.
     */
    public static Game game;

    /** Starts the game with a second player; both carry a tablet, and the local player opens the terminal. */
    static ServerPlayer open(String other) throws InterruptedException {
        game = Game.start();
        ServerPlayer remote = game.addPlayer(other);
        game.player.m_150109_().f_35974_.set(0, new ItemStack(FoundationTabletModule.TABLET.get()));
        remote.m_150109_().f_35974_.set(0, new ItemStack(FoundationTabletModule.TABLET.get()));
        game.tick(3);
        game.mouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT, true);
        game.tick();
        game.mouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT, false);
        // Polls up to 600 times with a 10 ms sleep each, so roughly six seconds plus tick time;
        // the assertion after the loop fails the test if the controller never becomes interactive.
        for (int i = 0; i < 600 && !TerminalController.interactive(); i++) {
            game.tick();
            Thread.sleep(10);
        }
        assertTrue(TerminalController.interactive());
        game.tick();
        return remote;
    }

    /** Puts the pointer on the window pixel that shows this point of the terminal's 512x320 page. */
    static void point(double u, double v) {
        Window w = game.minecraft.m_91268_();
        // best holds the smallest page distance found so far and bx, by the window pixel where it
        // was found; starting at MAX_VALUE lets any mapped pixel win.
        double best = Double.MAX_VALUE, bx = 0, by = 0;
        // Runs two passes, from coarse to fine. The first scans the whole window every 8 pixels;
        // the bounds then narrow to 8 pixels around the best hit, and step becomes 1 for a full
        // scan of that 16 by 16 patch. 1 / 8 is 0, which ends the loop. On an 854x480 window that
        // is 107 x 60 samples, then 256.
        for (int step = 8, x0 = 0, y0 = 0, x1 = w.m_85443_(), y1 = w.m_85444_(); step > 0; step /= 8) {
            for (int x = x0; x < x1; x += step) {
                for (int y = y0; y < y1; y += step) {
                    // The window pixel is scaled into the m_85445_/m_85446_ coordinate space
                    // before mapping; map gives null for pixels off the tablet's screen, and null
                    // counts as infinitely far.
                    double[] p = TerminalRenderer.map(x * (double) w.m_85445_() / w.m_85443_(), y * (double) w.m_85446_() / w.m_85444_(), true);
                    double d = p == null ? Double.MAX_VALUE : Math.hypot(p[0] - u, p[1] - v);
                    if (d < best) {
                        best = d;
                        bx = x;
                        by = y;
                    }
                }
            }
            // step is still 8 here, because the division happens after the loop body.
            x0 = (int) bx - step;
            y0 = (int) by - step;
            x1 = (int) bx + step;
            y1 = (int) by + step;
        }
        // The best pixel must land within 1.5 page units of the target, otherwise the point is
        // treated as not visible on the tablet.
        assertTrue(best < 1.5, "page point " + u + "," + v + " is on the tablet's screen");
        // moveMouse gets a difference from the values read off f_91067_, not the target pixel
        // itself.
        game.moveMouse(bx - game.minecraft.f_91067_.m_91589_(), by - game.minecraft.f_91067_.m_91594_());
    }

    /**
     * Press and release both happen before the single tick.
     */
    public static void click(double u, double v) {
        point(u, v);
        game.mouse(GLFW.GLFW_MOUSE_BUTTON_LEFT, true);
        game.mouse(GLFW.GLFW_MOUSE_BUTTON_LEFT, false);
        game.tick();
    }

    /**
     * The button stays down while the pointer moves from the start point to the end point. No tick
     * runs until after the release.
     */
    static void drag(double u0, double v0, double u1, double v1) {
        point(u0, v0);
        game.mouse(GLFW.GLFW_MOUSE_BUTTON_LEFT, true);
        point(u1, v1);
        game.mouse(GLFW.GLFW_MOUSE_BUTTON_LEFT, false);
        game.tick();
    }

    static void type(String text) {
        // Feeds code points rather than chars, so a character outside the Basic Multilingual Plane
        // arrives as one value; modifiers are 0 and no tick runs.
        text.codePoints().forEach(c -> game.minecraft.f_91068_.m_90889_(game.minecraft.m_91268_().m_85439_(), c, 0));
    }

    static void key(int key) {
        game.press(key);
        game.release(key);
    }

    /** The mod messages the server sent to a player without a client, of one type. */
    static <T> List<T> to(SimpleChannel channel, ServerPlayer player, Class<T> type) {
        // Matches the player by identity, not equality, and keeps the order in which messages were
        // delivered.
        return channel.remoteDeliveries().stream().filter(d -> d.player() == player)
                .map(SimpleChannel.RemoteDelivery::message).filter(type::isInstance).map(type::cast).toList();
    }
}
