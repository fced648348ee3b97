/*
 * Checks which action the F key and key code 79 take when the player aims at a block at AT, with
 * and without a gun in hand and with the interaction bar setting on and off. A listener keeps the
 * latest HUD graphics so a test can render one frame and search the text drawn in it. Each test
 * starts with no screen, an empty hand, AT cleared and the aim reset.
 */
package com.minefen.scp5ktacz.world;

import com.minefen.scp5ktacz.client.Scp5kClientConfig;
import com.tacz.guns.block.AbstractGunSmithTableBlock;
import com.tacz.guns.client.gui.GunSmithTableScreen;
import host.Game;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import static org.junit.jupiter.api.Assertions.*;

class InteractTest {
    static Game game;
    static ServerLevel level;
    static GuiGraphics hud;
    static final BlockPos AT = new BlockPos(0, 64, 2);
    /**
     * A one-cell table: getRootPos returns the given position, so the block at AT is its own root.
     */
    static final AbstractGunSmithTableBlock TABLE = new AbstractGunSmithTableBlock(BlockBehaviour.Properties.m_284310_()) {
        @Override
        public BlockPos getRootPos(BlockPos pos, BlockState state) {
            return pos;
        }
    };

    @BeforeAll
    static void start() {
        game = Play.start();
        level = game.server.m_129783_();
        // The listener replaces hud on each post-render event, so hud reflects just the most
        // recent frame.
        MinecraftForge.EVENT_BUS.addListener((RenderGuiEvent.Post e) -> hud = e.getGuiGraphics());
    }

    @BeforeEach
    void clear() {
        game.minecraft.m_91152_(null);
        Play.hold(ItemStack.f_41583_);
        level.m_7471_(AT, false);
        game.tick(2);
        // Adding 0.5 to x and z and 0.5 to y aims at the middle of cell (0, 64, 2).
        Play.lookAt(0.5, 64.5, 2.5);
    }

    static void tap(int key) {
        // The key is held for one tick; the two ticks after release let the result reach both
        // server and client.
        game.press(key);
        game.tick();
        game.release(key);
        game.tick(2);
    }

    // a frame's HUD shows TACZ's interact prompt
    static boolean taczPrompt() {
        // A fresh frame is drawn first so the check sees the HUD for the current state, not an
        // older frame.
        game.frame();
        return hud.drawnText.contains("gui.tacz.interact_key.text.desc");
    }

    @Test
    void tappingFPullsALeverAtOnceAndHoldingFOpensTheGunsmithTableUnfiltered() {
        level.m_7731_(AT, Blocks.f_50164_.m_49966_(), 3);
        game.tick(2);
        tap(GLFW.GLFW_KEY_F);
        // Both the server and the client state must show f_54622_ set, so one tap acted at once
        // and was synced.
        assertTrue(Play.server(AT).m_61143_(LeverBlock.f_54622_));
        assertTrue(Play.client(AT).m_61143_(LeverBlock.f_54622_));

        level.m_7731_(AT, TABLE.m_49966_(), 3);
        Play.hold(Play.rifle());
        // With a rifle in hand, key code 79 must neither open a screen nor show the prompt.
        tap(79);
        assertNull(game.minecraft.f_91080_, "with a gun held, F takes over TACZ's interact key");
        assertFalse(taczPrompt(), "and its prompt");
        Play.use();
        assertNull(game.minecraft.f_91080_, "and a right click stays a gun click");
        // The screen opens only while F is held, and its filter flag is false, so every recipe is
        // listed.
        assertTrue(Play.holdF(() -> game.minecraft.f_91080_ != null));
        GunSmithTableScreen screen = assertInstanceOf(GunSmithTableScreen.class, game.minecraft.f_91080_);
        assertFalse(screen.isFilterByMainHand(), "opened from F: every recipe");
    }

    @Test
    void withoutAGunTheTableIsNoFTargetAndWithTheBarOffTaczKeepsItsKey() {
        level.m_7731_(AT, TABLE.m_49966_(), 3);
        game.tick(2);
        // The condition never holds, so the full 500 ms of holding F pass; with no gun the table
        // still opens nothing.
        Play.holdF(() -> false, 500);
        assertNull(game.minecraft.f_91080_);

        // The setting is restored in finally so a failed assertion cannot leave the bar off for
        // the other tests.
        Scp5kClientConfig.INTERACTION_BAR_ENABLED.set(false);
        try {
            Play.hold(Play.rifle());
            assertTrue(taczPrompt());
            tap(79);
            // With the bar off, key code 79 opens the table itself, this time filtered by the main
            // hand.
            GunSmithTableScreen screen = assertInstanceOf(GunSmithTableScreen.class, game.minecraft.f_91080_);
            assertTrue(screen.isFilterByMainHand());
        } finally {
            Scp5kClientConfig.INTERACTION_BAR_ENABLED.set(true);
        }
    }
}
