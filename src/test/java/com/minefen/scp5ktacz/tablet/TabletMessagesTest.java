package com.minefen.scp5ktacz.tablet;

import com.minefen.scp5ktacz.tablet.client.media.TerminalMediaFiles;
import com.minefen.scp5ktacz.tablet.client.media.TerminalMessenger;
import com.minefen.scp5ktacz.tablet.client.screen.TerminalScreen;
import com.minefen.scp5ktacz.tablet.client.ui.TerminalWidgets;
import com.minefen.scp5ktacz.tablet.network.TerminalMediaNetwork.Delivery;
import com.minefen.scp5ktacz.tablet.network.TerminalNetwork;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import static com.minefen.scp5ktacz.tablet.TerminalPointer.game;
import static org.junit.jupiter.api.Assertions.*;

/** Private messages between two players: the messages page, the server's checks, the kept history. */
class TabletMessagesTest {
    static ServerPlayer alex;

    @BeforeAll
    static void start() throws Exception {
        alex = TerminalPointer.open("Alex");
    }

    static List<Delivery> toAlex() {
        return TerminalPointer.to(TerminalNetwork.CHANNEL, alex, Delivery.class);
    }

    @Test
    void typedTextReachesTheOtherPlayerAndIsKept() {
        TerminalPointer.click(30, 54 + 4 * 28 + 10);   // messages: Alex, from the tab list, is the first contact
        TerminalPointer.click(300, 296);               // the input line
        TerminalPointer.type("Hello Alex");
        int before = toAlex().size();
        TerminalPointer.key(GLFW.GLFW_KEY_ENTER);
        game.tick(3);
        List<Delivery> got = toAlex().subList(before, toAlex().size());
        assertEquals(1, got.size());
        assertEquals(List.of("Hello Alex", "Dev", "Alex"), List.of(got.get(0).text(), got.get(0).senderName(), got.get(0).recipientName()));
        assertTrue(TerminalMessenger.history().stream().anyMatch(m -> m.id().equals(got.get(0).id())));
        assertEquals("", TerminalMessenger.status());

        TerminalMessenger.disconnect();   // leaving the world: the history comes back from messages.json
        TerminalMediaFiles.disconnect();
        assertTrue(TerminalMessenger.history().stream().anyMatch(m -> m.id().equals(got.get(0).id()) && m.text().equals("Hello Alex")));
        assertTrue(Files.exists(TerminalMediaFiles.root().resolve("messages.json")));
    }

    static String send(UUID to, String text) {
        assertNotNull(TerminalMessenger.sendText(to, text));
        game.tick(2);
        assertFalse(TerminalMessenger.busy());
        return TerminalMessenger.status();
    }

    @Test
    void serverChecksRateRecipientAndText() {
        UUID to = alex.m_20148_();
        game.tick(5);
        int before = toAlex().size();
        assertEquals("", send(to, "a§b\u0007c "));
        assertEquals("abc", toAlex().get(toAlex().size() - 1).text());
        assertEquals("pneuma.tablet.chat.rate", send(to, "again"));
        game.tick(5);
        assertEquals("pneuma.tablet.chat.empty", send(to, "§\u0001"));
        game.tick(5);
        ItemStack tablet = alex.m_150109_().f_35974_.set(0, ItemStack.f_41583_);
        assertEquals("pneuma.tablet.chat.unavailable", send(to, "no tablet"));
        alex.m_150109_().f_35974_.set(0, tablet);
        game.tick(5);
        assertEquals("pneuma.tablet.chat.unavailable", send(game.player.m_20148_(), "self"));
        assertEquals(before + 1, toAlex().size());

        assertNotNull(TerminalMessenger.sendText(to, "one"));
        assertNull(TerminalMessenger.sendText(to, "two"), "one request at a time");
        game.tick(2);
        assertNull(TerminalMessenger.sendText(to, "  "));
        assertNull(TerminalMessenger.sendText(to, "x".repeat(513)));
    }

    /** The messages page as drawn now: online or offline for the selected contact. */
    static List<String> page() {
        GuiGraphics g = new GuiGraphics(game.minecraft, game.minecraft.m_91269_().m_110104_());
        ((TerminalScreen) game.minecraft.f_91080_).ui().render(g, null, 0.0F);
        return g.drawnText;
    }

    @Test
    void aPlayerWhoLogsOutIsShownOffline() {
        ServerPlayer sam = game.addPlayer("Sam");
        game.tick(3);
        TerminalPointer.click(30, 54 + 4 * 28 + 10);   // messages
        TerminalPointer.click(150, 62 + 27 + 12);      // Sam, online after Alex
        String online = TerminalWidgets.tr("pneuma.tablet.chat.online"), offline = TerminalWidgets.tr("pneuma.tablet.chat.offline");
        assertTrue(page().containsAll(List.of("Sam", online)));
        game.server.m_6846_().m_11286_(sam);
        game.tick(2);
        List<String> after = page();
        assertTrue(after.contains(offline) && !after.contains(online), "the logged-out player left the tab list");
        TerminalPointer.click(150, 62 + 12);           // back to Alex
    }

    @Test
    void clipIsAScissorInTerminalSpace() {
        GuiGraphics g = new GuiGraphics(game.minecraft, game.minecraft.m_91269_().m_110104_());
        GL11.glViewport(10, 20, 1536, 960);   // the offscreen page target, placed anywhere
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
        TerminalWidgets.clip(g, 220, 82, 280, 190);
        int[] box = new int[4];
        GL11.glGetIntegerv(GL11.GL_SCISSOR_BOX, box);
        assertArrayEquals(new int[]{670, 164, 840, 570}, box);
        TerminalWidgets.unclip(g);
        assertFalse(GL11.glIsEnabled(GL11.GL_SCISSOR_TEST));
    }
}
