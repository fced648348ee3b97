/*
 * Drives the tablet terminal's 512x320 screen: it draws the header, the nine-row navigation rail
 * and the body of the selected Page, and sends mouse, key, scroll and tick events on to the sub-UI
 * for that page. The current page is the main routing state, and Page order, KEYS order,
 * drawNavGlyph cases and nav row positions all share one index, so page.ordinal() picks a label
 * key, glyph and hit row. The map page switches between a 3D view and a 2D bridge with an
 * annotation overlay, and map3dMode decides which of them gets clicks, drags, scrolls and ticks. A
 * nav click finishes annotations, blurs text input and releases the 2D map's mouse before the page
 * changes.
 */
package com.minefen.scp5ktacz.tablet.client.ui;

import com.minefen.scp5ktacz.tablet.FoundationTabletModule;
import com.minefen.scp5ktacz.tablet.client.TerminalController;
import com.minefen.scp5ktacz.tablet.client.compat.Tablet2DMap;
import com.minefen.scp5ktacz.tablet.client.media.TerminalCamera;
import com.minefen.scp5ktacz.tablet.client.media.TerminalMessenger;
import com.minefen.scp5ktacz.tablet.client.music.TerminalMusicUI;
import com.minefen.scp5ktacz.tablet.client.screen.TerminalScreen;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class TerminalUI {

    /**
     * Coordinate space for every layout value and hit test in this class; mouse positions passed
     * in are compared against it directly.
     */
    public static final int WIDTH = 512;
    public static final int HEIGHT = 320;

    /**
     * Nav row i starts at NAV_TOP + i * NAV_STEP and is NAV_HEIGHT tall, so row 3 (map) spans y
     * 138 to 159; render and click build the same rectangle, so hover and hits agree.
     */
    private static final int NAV_TOP = 54;
    private static final int NAV_STEP = 28;
    private static final int NAV_HEIGHT = 21;

    /**
     * Declaration order is load-bearing: ordinal() indexes KEYS, the nav rows and the drawNavGlyph
     * cases.
     */
    public enum Page { HOME, MISSION, TEAM, MAP, MESSAGES, CAMERA, PLAYER, DATABASE, SYSTEM }

    /**
     * Translation key suffixes in Page order; each is prefixed with "pneuma.tablet." for the nav
     * label and the subheader title.
     */
    private static final String[] KEYS = {
            "home", "mission", "team", "map", "messages", "camera", "player",
            "database", "system"
    };
    /**
     * Formats the 24-hour header clock, which is read from LocalTime.now() on every frame.
     */
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final ResourceLocation FOUNDATION_LOGO =
            FoundationTabletModule.id("textures/tablet/area12_screen.png");

    private final TerminalScreen owner;
    private final TerminalMapOverlay annotations = new TerminalMapOverlay();
    private final Terminal3DMap map3d = new Terminal3DMap();
    /**
     * Starts true, so the map page first opens in 3D; the value is kept across page switches.
     */
    private boolean map3dMode = true;
    private Page page = Page.HOME;
    private final TerminalMessagesUI messages = new TerminalMessagesUI(this);
    private final TerminalCameraUI camera = new TerminalCameraUI(this);
    private final TerminalMusicUI music = new TerminalMusicUI();
    /**
     * Index of the first visible roster row; scroll only keeps it at zero or above, and team()
     * clamps the upper bound when it draws.
     */
    private int teamOffset;
    /**
     * Countdown in ticks between map player polls; nav clicks and suspend set it to 0 so the next
     * qualifying map tick polls at once.
     */
    private int rosterTicks;
    /**
     * Translation key shown on the system page; empty means nothing is drawn.
     */
    private String systemMessage = "";

    public TerminalUI(TerminalScreen owner) { this.owner = owner; }

    public boolean isMap() { return page == Page.MAP; }
    public boolean uses2DMap() { return page == Page.MAP && !map3dMode; }
    /**
     * Reports typing only for the messages and player pages, and only when that page's sub-UI says
     * it is typing.
     */
    public boolean typing() {
        return page == Page.MESSAGES && messages.typing()
                || page == Page.PLAYER && music.typing();
    }

    /**
     * Opens the camera aimed at a recipient; unlike a nav click, which clears the recipient, this
     * path keeps the given id.
     */
    public void pickPhoto(UUID to) {
        messages.blur();
        page = Page.CAMERA;
        camera.recipient(to);
        camera.enter();
    }

    public void showMessages() { page = Page.MESSAGES; }
    /**
     * Returns false on pages without key handling so the caller can deal with the key itself.
     */
    public boolean keyPressed(int key, int scan, int modifiers) {
        if (page == Page.MESSAGES) return messages.key(key, scan, modifiers);
        if (page == Page.CAMERA) return camera.key(key, modifiers);
        if (page == Page.PLAYER) return music.key(key, scan, modifiers);
        return false;
    }

    public boolean charTyped(char ch, int modifiers) {
        if (page == Page.MESSAGES) return messages.character(ch, modifiers);
        if (page == Page.PLAYER) return music.character(ch, modifiers);
        return false;
    }

    /**
     * Tears down the 3D map and camera and blurs both text inputs.
     */
    public void dispose() {
        map3d.dispose();
        messages.blur();
        music.blur();
        camera.dispose();
    }

    public static String tr(String key) {
        return Component.m_237115_(key).getString();
    }

    public static String tr(String key, Object... args) {
        return Component.m_237110_(key, args).getString();
    }

    private void text(GuiGraphics g, String s, int x, int y, int color) {
        g.m_280056_(Minecraft.m_91087_().f_91062_, s, x, y, color, false);
    }

    /**
     * Cuts the string to the pixel width with no marker; fit below adds "..." instead.
     */
    private String clip(String s, int width) {
        return Minecraft.m_91087_().f_91062_.m_92834_(s, width);
    }

    /**
     * Returns the whole string if it fits; otherwise the text is cut to width minus the ellipsis
     * width and "..." is appended, so the result fits when the ellipsis itself does. Null, empty
     * or a width of zero or less give "".
     */
    private String fit(String s, int width) {
        Font font = Minecraft.m_91087_().f_91062_;
        if (s == null || s.isEmpty() || width <= 0) return "";
        if (font.m_92895_(s) <= width) return s;
        String ellipsis = "...";
        int body = Math.max(0, width - font.m_92895_(ellipsis));
        return font.m_92834_(s, body) + ellipsis;
    }

    /**
     * Half-open box: the left and top edges count, the right and bottom do not, so with left 12
     * and width 78 x = 90 misses, and rows 28 apart but 21 tall never both match.
     */
    private static boolean hit(double x, double y, int left, int top,
                               int width, int height) {
        return x >= left && x < left + width && y >= top && y < top + height;
    }

    /**
     * Draws in a fixed order (background, header, nav, subheader, page body, cursor), each layer
     * over the last; a null mouse just means no hover and no cursor.
     */
    public void render(GuiGraphics g, double[] mouse, float partial) {
        // While the camera is active it takes over the whole frame and nothing else is drawn.
        if (TerminalCamera.active()) {
            TerminalCamera.render(g);
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        TerminalTheme t = TerminalTheme.current();

        g.m_280509_(0, 0, WIDTH, HEIGHT, t.background());
        g.m_280509_(0, 0, WIDTH, 38, t.header());
        g.m_280411_(FOUNDATION_LOGO, 21, 4, 30, 30, 190, 200, 390, 390, 1536, 2048);
        text(g, tr("pneuma.tablet.brand"), 57, 7, t.text());
        text(g, tr("pneuma.tablet.header_division"), 57, 20, t.accent());
        text(g, tr("pneuma.tablet.secure_link"), 356, 7, t.muted());
        String clock = LocalTime.now().format(CLOCK);
        // Right-aligns the clock so it ends at x 480, by subtracting its measured width.
        text(g, clock, 480 - mc.f_91062_.m_92895_(clock), 20, t.text());

        // A one-pixel accent line at y 38 separates the header from the 39 to 49 subheader strip.
        g.m_280509_(0, 38, WIDTH, 39, t.accent());
        g.m_280509_(0, 39, WIDTH, 49, t.panel());
        text(g, fit(tr("pneuma.tablet.classification_short"), 76), 12, 41, t.muted());
        // Divider at x 96 splits the rail from the page area, which starts at x 104.
        g.m_280509_(96, 49, 97, HEIGHT, t.line());

        for (int i = 0; i < KEYS.length; i++) {
            int y = NAV_TOP + i * NAV_STEP;
            boolean hovered = mouse != null && hit(mouse[0], mouse[1], 12, y, 78,
                    NAV_HEIGHT);
            // A selected row always uses the selected colour, even while hovered.
            if (page.ordinal() == i || hovered) {
                g.m_280509_(12, y, 90, y + NAV_HEIGHT,
                        page.ordinal() == i ? t.selected() : t.hover());
            }
            if (page.ordinal() == i)
                g.m_280509_(12, y, 15, y + NAV_HEIGHT, t.accent());
            drawNavGlyph(g, i, 19, y + 7, page.ordinal() == i ? t.accent() : t.muted());
            // Labels are clipped to 45 px so they end before the unread badge at x 78.
            text(g, clip(tr("pneuma.tablet." + KEYS[i]), 45), 38, y + 8, t.text());
            // An accent badge with "!" marks the messages row whenever the messenger reports
            // unread items.
            if (Page.values()[i] == Page.MESSAGES && TerminalMessenger.unread()) {
                int badgeX = 78;
                g.m_280509_(badgeX, y + 6, badgeX + 6, y + 12, t.accent());
                text(g, "!", badgeX + 1, y + 5, t.background());
            }
        }

        drawPageSubheader(g, mc, t);

        // Page bodies are skipped while there is no local player, because home and database read
        // it without a null check.
        if (mc.f_91074_ != null) {
            switch (page) {
                case HOME -> home(g);
                case MISSION -> mission(g);
                case TEAM -> team(g);
                case MAP -> map(g, mouse);
                case MESSAGES -> messages.render(g, mouse, partial);
                case CAMERA -> camera.render(g, mouse);
                case PLAYER -> music.render(g, mouse);
                case DATABASE -> database(g);
                case SYSTEM -> system(g, mouse);
            }
        }
        // Draws a small cross at the mouse only when it is inside the screen and the controller
        // reports interactive.
        if (mouse != null && hit(mouse[0], mouse[1], 0, 0, WIDTH, HEIGHT)
                && TerminalController.interactive()) {
            int x = (int) mouse[0];
            int y = (int) mouse[1];
            g.m_280509_(x - 2, y, x + 3, y + 1, t.cursor());
            g.m_280509_(x, y - 2, x + 1, y + 3, t.cursor());
        }
    }

    /**
     * The title is fitted to 166 px at x 104; the meta text is fitted to 214 px and right-aligned
     * in a box starting at 286, so it ends at 500. A 100 px meta is drawn at 286 + 114 = 400.
     */
    private void drawPageSubheader(GuiGraphics g, Minecraft mc, TerminalTheme t) {
        String title = tr("pneuma.tablet." + KEYS[page.ordinal()]);
        text(g, fit(title, 166), 104, 41, t.accent());
        String meta;
        // The team page shows the online count from the connection's player list; every other
        // page, or no connection, shows the fivefold status line.
        if (page == Page.TEAM && mc.m_91403_() != null) {
            meta = tr("pneuma.tablet.team.online_count", mc.m_91403_().m_105142_().size());
        } else {
            meta = tr("pneuma.tablet.fivefold_status");
        }
        Font font = mc.f_91062_;
        meta = fit(meta, 214);
        int x = 286 + Math.max(0, 214 - font.m_92895_(meta));
        text(g, meta, x, 41, t.muted());
    }

    private void home(GuiGraphics g) {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        TerminalTheme t = TerminalTheme.current();
        int x = 104;
        // right is 500 and w is 396, the shared content width for the panel and tiles.
        int right = WIDTH - 12;
        int w = right - x;

        g.m_280509_(x, 60, right, 126, t.panel());
        g.m_280509_(x, 60, right, 61, t.line());
        g.m_280509_(x + 10, 70, x + 56, 116, t.line());
        PlayerAvatars.draw(g, p.m_20148_(), x + 13, 73, 40);
        text(g, tr("pneuma.tablet.operator"), x + 72, 73, t.muted());
        // The name is clipped to w - 86 = 310 px, so starting at x + 72 it stops 14 px short of
        // the right edge.
        text(g, clip(p.m_36316_().getName(), w - 86), x + 72, 94, t.text());

        tile(g, x, 134, w, 42, tr("pneuma.tablet.mission"),
                tr("pneuma.tablet.fivefold_active"));
        tile(g, x, 184, w, 46, tr("pneuma.tablet.position"),
                String.format(Locale.ROOT, "X %.1f    Y %.1f    Z %.1f",
                        p.m_20185_(), p.m_20186_(), p.m_20189_()));
        g.m_280509_(x, 240, right, 241, t.line());
        text(g, tr("pneuma.tablet.fivefold_line"), x + 2, 250, t.muted());
    }

    private void mission(GuiGraphics g) {
        tile(g, 104, 63, 396, 45, tr("pneuma.tablet.mission"),
                tr("pneuma.tablet.fivefold_active"));
        tile(g, 104, 116, 396, 45, tr("pneuma.tablet.physics_division"),
                tr("pneuma.tablet.physics_ready"));
        paragraph(g, tr("pneuma.tablet.mission_brief"), 110, 176, 380);
    }

    /**
     * Lists online players sorted by name, seven rows per view starting at teamOffset; nothing is
     * drawn without a connection.
     */
    private void team(GuiGraphics g) {
        Minecraft mc = Minecraft.m_91087_();
        TerminalTheme t = TerminalTheme.current();
        if (mc.m_91403_() == null) return;
        List<PlayerInfo> players = mc.m_91403_().m_105142_().stream()
                .sorted(Comparator.comparing(entry -> entry.m_105312_().getName()))
                .toList();
        // Clamps the offset to the last full page and stores it back: with 10 players the maximum
        // is 3, so an offset of 5 becomes 3, and with seven or fewer it is always 0.
        teamOffset = Math.max(0, Math.min(teamOffset, Math.max(0, players.size() - 7)));
        for (int i = 0; i < 7 && teamOffset + i < players.size(); i++) {
            var p = players.get(teamOffset + i);
            // Rows sit 26 px apart and are 23 tall, so the seventh row spans y 217 to 240; fills
            // alternate by row parity.
            int y = 61 + i * 26;
            g.m_280509_(104, y, 500, y + 23, i % 2 == 0 ? t.panel() : t.alternate());
            // Shows the 1-based position in the sorted list, not the row on screen.
            text(g, String.format("%02d", teamOffset + i + 1), 114, y + 8, t.muted());
            PlayerAvatars.draw(g, p.m_105312_().getId(), 137, y + 3, 17);
            text(g, clip(p.m_105312_().getName(), 269), 163, y + 8, t.text());
            text(g, p.m_105330_() + " ms", 443, y + 8, t.accent());
        }
    }

    /**
     * In 3D mode the 3D view and its own toolbar are drawn and the method returns; otherwise the
     * 2D bridge is drawn, then either its status text or the annotation overlay, then the 2D
     * toolbar.
     */
    private void map(GuiGraphics g, double[] mouse) {
        TerminalTheme t = TerminalTheme.current();
        if (map3dMode) {
            map3d.render(g, mouse, 0f);
            int bx = 104;
            // Toolbar buttons sit at y 288 and are 22 tall; their x offsets and widths must match
            // the hit boxes in click().
            button(g, bx, 288, 46, tr("pneuma.tablet.map3d.3d"), mouse, true);
            button(g, bx + 50, 288, 58, tr("pneuma.tablet.map3d.orbit"), mouse,
                    map3d.tool() == Terminal3DMap.Tool.ORBIT);
            button(g, bx + 112, 288, 50, tr("pneuma.tablet.map_pan"), mouse,
                    map3d.tool() == Terminal3DMap.Tool.PAN);
            button(g, bx + 166, 288, 58, tr("pneuma.tablet.map3d.reset"), mouse, false);
            button(g, bx + 228, 288, 54, tr("pneuma.tablet.map3d.2d"), mouse, false);
            // The status text gets the width left after the buttons: 512 - 12 - 394 = 106 px.
            text(g, fit(tr("pneuma.tablet.map3d.status"), WIDTH - 12 - (bx + 290)),
                    bx + 290, 295, t.muted());
            return;
        }
        Tablet2DMap bridge = Tablet2DMap.get();
        bridge.draw(g);
        // Until the bridge has captured, its status key is translated and shown; once captured,
        // the overlay draws and can use the mouse.
        if (!bridge.captured()) {
            paragraph(g, tr(bridge.status()), 118, 135, 367);
        } else {
            annotations.draw(g, mouse);
        }
        String warning = annotations.warning();
        if (!warning.isEmpty())
            text(g, clip(tr(warning), 393), 105, 268, t.muted());

        int bx = 104;
        button(g, bx, 288, 46, tr("pneuma.tablet.map3d.3d"), mouse, false);
        button(g, bx + 50, 288, 43, tr("pneuma.tablet.map_pan"), mouse,
                annotations.tool() == TerminalMapOverlay.Tool.PAN);
        button(g, bx + 97, 288, 43, tr("pneuma.tablet.map_draw"), mouse,
                annotations.tool() == TerminalMapOverlay.Tool.DRAW);
        button(g, bx + 144, 288, 43, tr("pneuma.tablet.map_erase"), mouse,
                annotations.tool() == TerminalMapOverlay.Tool.ERASE);
        // While a clear is pending the button shows the confirm label and is drawn selected, so
        // clearing takes a second click.
        button(g, bx + 191, 288, 72,
                tr(annotations.clearPending()
                        ? "pneuma.tablet.map_clear_confirm" : "pneuma.tablet.map_clear"),
                mouse, annotations.clearPending());
        // Swatches start at x 376 and step 17; a swatch stops the loop once its right edge would
        // pass 500, so 376 + 17i + 14 <= 500 allows i up to 6, i.e. at most seven swatches.
        for (int i = 0; i < TerminalMapOverlay.COLORS.length; i++) {
            int x = bx + 272 + i * 17;
            int c = TerminalMapOverlay.COLORS[i];
            // A swatch is highlighted only when it matches the current colour and the draw tool is
            // active.
            boolean selected = c == annotations.color()
                    && annotations.tool() == TerminalMapOverlay.Tool.DRAW;
            if (x + 14 > WIDTH - 12) break;
            g.m_280509_(x, 288, x + 14, 310, selected ? t.accent() : t.line());
            g.m_280509_(x + 3, 291, x + 11, 307, c);
        }
    }

    /**
     * Reads the local player's name directly; render only calls this while a player exists.
     */
    private void database(GuiGraphics g) {
        TerminalTheme t = TerminalTheme.current();
        g.m_280509_(104, 62, WIDTH - 12, 112, t.panel());
        g.m_280509_(104, 62, WIDTH - 12, 63, t.accent());
        text(g, tr("pneuma.tablet.database.title"), 114, 73, t.text());
        text(g, tr("pneuma.tablet.database.division"), 114, 91, t.muted());
        tile(g, 110, 130, WIDTH - 128, 50, tr("pneuma.tablet.database.personnel"),
                Minecraft.m_91087_().f_91074_.m_36316_().getName());
        paragraph(g, tr("pneuma.tablet.database.notice"), 114, 201, WIDTH - 138);
    }

    private void system(GuiGraphics g, double[] mouse) {
        TerminalTheme t = TerminalTheme.current();
        tile(g, 104, 62, 396, 46, tr("pneuma.tablet.system.terminal_name"),
                tr("pneuma.tablet.system.terminal_id"));

        // The label names the theme the button switches to, not the current one.
        button(g, 110, 180, WIDTH - 128,
                tr(TerminalPreferences.get().lightTheme
                        ? "pneuma.tablet.theme_to_dark" : "pneuma.tablet.theme_to_light"),
                mouse, false);
        button(g, 110, 220, WIDTH - 128, tr("pneuma.tablet.close"), mouse, false);
        if (!systemMessage.isEmpty())
            text(g, tr(systemMessage), 111, 251, t.accent());
    }

    /**
     * Builds each 12x12 nav icon from several coloured rectangles chosen by row index; index 8
     * (system) uses the default case, and cases 4 and 5 paint background-coloured inner rectangles
     * over the icon.
     */
    private void drawNavGlyph(GuiGraphics g, int index, int x, int y, int color) {
        switch (index) {
            case 0 -> {
                g.m_280509_(x + 2, y + 4, x + 10, y + 11, color);
                g.m_280509_(x + 4, y + 2, x + 8, y + 4, color);
                g.m_280509_(x + 5, y, x + 7, y + 2, color);
            }
            case 1 -> {
                g.m_280509_(x + 5, y, x + 7, y + 12, color);
                g.m_280509_(x, y + 5, x + 12, y + 7, color);
                g.m_280509_(x + 2, y + 2, x + 4, y + 4, color);
                g.m_280509_(x + 8, y + 8, x + 10, y + 10, color);
            }
            case 2 -> {
                g.m_280509_(x + 1, y + 1, x + 5, y + 5, color);
                g.m_280509_(x + 7, y + 1, x + 11, y + 5, color);
                g.m_280509_(x, y + 7, x + 6, y + 11, color);
                g.m_280509_(x + 6, y + 7, x + 12, y + 11, color);
            }
            case 3 -> {
                g.m_280509_(x, y + 1, x + 12, y + 2, color);
                g.m_280509_(x, y + 6, x + 12, y + 7, color);
                g.m_280509_(x, y + 11, x + 12, y + 12, color);
                g.m_280509_(x + 1, y, x + 2, y + 12, color);
                g.m_280509_(x + 6, y, x + 7, y + 12, color);
                g.m_280509_(x + 11, y, x + 12, y + 12, color);
            }
            case 4 -> {
                g.m_280509_(x, y + 2, x + 12, y + 11, color);
                g.m_280509_(x + 2, y + 4, x + 10, y + 9, TerminalTheme.current().background());
                g.m_280509_(x + 5, y + 6, x + 7, y + 8, color);
            }
            case 5 -> {
                g.m_280509_(x, y + 3, x + 12, y + 11, color);
                g.m_280509_(x + 2, y + 1, x + 6, y + 3, color);
                g.m_280509_(x + 4, y + 5, x + 8, y + 9, TerminalTheme.current().background());
            }
            case 6 -> {
                g.m_280509_(x + 7, y, x + 9, y + 8, color);
                g.m_280509_(x + 8, y, x + 12, y + 2, color);
                g.m_280509_(x + 3, y + 7, x + 8, y + 11, color);
                g.m_280509_(x + 7, y + 6, x + 10, y + 10, color);
            }
            case 7 -> {
                g.m_280509_(x + 5, y, x + 7, y + 3, color);
                g.m_280509_(x + 3, y + 3, x + 9, y + 5, color);
                g.m_280509_(x + 1, y + 5, x + 11, y + 7, color);
                g.m_280509_(x + 3, y + 7, x + 9, y + 9, color);
                g.m_280509_(x + 5, y + 9, x + 7, y + 12, color);
            }
            default -> {
                g.m_280509_(x, y + 2, x + 12, y + 3, color);
                g.m_280509_(x, y + 6, x + 12, y + 7, color);
                g.m_280509_(x, y + 10, x + 12, y + 11, color);
                g.m_280509_(x + 3, y, x + 5, y + 5, color);
                g.m_280509_(x + 7, y + 4, x + 9, y + 9, color);
                g.m_280509_(x + 2, y + 8, x + 4, y + 12, color);
            }
        }
    }

    /**
     * Draws a panel with a one-pixel top line, the label at y + 9 in muted colour and the value at
     * y + 28; both are clipped to w - 20, leaving 10 px margins.
     */
    private void tile(GuiGraphics g, int x, int y, int w, int h,
                      String label, String value) {
        TerminalTheme t = TerminalTheme.current();
        g.m_280509_(x, y, x + w, y + h, t.panel());
        g.m_280509_(x, y, x + w, y + 1, t.line());
        text(g, clip(label, w - 20), x + 10, y + 9, t.muted());
        text(g, clip(value, w - 20), x + 10, y + 28, t.text());
    }

    private void paragraph(GuiGraphics g, String message,
                           int x, int y, int width) {
        g.m_280554_(Minecraft.m_91087_().f_91062_, Component.m_237113_(message),
                x, y, width, TerminalTheme.current().muted());
    }

    /**
     * Buttons are always 22 px tall, matching the click hit boxes; selected beats hover for the
     * fill, and a selected button also gets an accent line on its bottom row.
     */
    private void button(GuiGraphics g, int x, int y, int width,
                        String label, double[] mouse, boolean selected) {
        TerminalTheme t = TerminalTheme.current();
        boolean hover = mouse != null && hit(mouse[0], mouse[1], x, y, width, 22);
        g.m_280509_(x, y, x + width, y + 22,
                selected ? t.selected() : hover ? t.hover() : t.button());
        if (selected) g.m_280509_(x, y + 21, x + width, y + 22, t.accent());
        text(g, clip(label, width - 10), x + 5, y + 7, t.text());
    }

    /**
     * Left clicks on the nav rail are checked first on every page; only if no row is hit does the
     * click go to the current page.
     */
    public boolean click(double x, double y, int button) {
        if (button == 0) {
            for (int i = 0; i < KEYS.length; i++) {
                if (hit(x, y, 12, NAV_TOP + i * NAV_STEP, 78, NAV_HEIGHT)) {
                    // While the camera is editing, nav clicks are consumed without changing page.
                    if (camera.editing()) return true;
                    // Ends map annotation, text input and 2D map mouse capture before switching,
                    // so none of it stays active on the new page.
                    annotations.finish();
                    messages.blur();
                    music.blur();
                    Tablet2DMap.get().releaseMouse(x, y);
                    page = Page.values()[i];
                    rosterTicks = 0;
                    // Entering the camera from the nav clears any recipient left by pickPhoto.
                    if (page == Page.CAMERA) {
                        camera.recipient(null);
                        camera.enter();
                    }
                    TerminalSounds.click();
                    return true;
                }
            }
        }
        if (page == Page.MESSAGES) return messages.click(x, y, button);
        if (page == Page.CAMERA) return camera.click(x, y, button);
        if (page == Page.MAP) {
            // Clicks in the toolbar band y 288 to 309 are handled here and never reach the map; a
            // band click that misses every button returns false.
            if (button == 0 && y >= 288 && y < 310) {
                int bx = 104;
                if (map3dMode) {
                    // The 3D button is the current mode, so it is consumed with no sound or
                    // change.
                    if (hit(x, y, bx, 288, 46, 22)) return true;
                    if (hit(x, y, bx + 50, 288, 58, 22))
                        map3d.tool(Terminal3DMap.Tool.ORBIT);
                    else if (hit(x, y, bx + 112, 288, 50, 22))
                        map3d.tool(Terminal3DMap.Tool.PAN);
                    else if (hit(x, y, bx + 166, 288, 58, 22))
                        map3d.resetView();
                    else if (hit(x, y, bx + 228, 288, 54, 22)) {
                        // Leaving 3D calls suspendCapture on the 2D bridge as the mode flips.
                        map3dMode = false;
                        Tablet2DMap.get().suspendCapture();
                    } else return false;
                    TerminalSounds.click();
                    return true;
                }
                // Switching back to 3D finishes any stroke in progress and suspends the 2D
                // capture.
                if (hit(x, y, bx, 288, 46, 22)) {
                    map3dMode = true;
                    annotations.finish();
                    Tablet2DMap.get().suspendCapture();
                    TerminalSounds.click();
                    return true;
                }
                if (hit(x, y, bx + 50, 288, 43, 22))
                    annotations.tool(TerminalMapOverlay.Tool.PAN);
                else if (hit(x, y, bx + 97, 288, 43, 22))
                    annotations.tool(TerminalMapOverlay.Tool.DRAW);
                else if (hit(x, y, bx + 144, 288, 43, 22))
                    annotations.tool(TerminalMapOverlay.Tool.ERASE);
                else if (hit(x, y, bx + 191, 288, 72, 22))
                    annotations.clear();
                else {
                    // Uses the same right-edge break as rendering, so swatches that are not drawn
                    // cannot be clicked.
                    boolean found = false;
                    for (int i = 0; i < TerminalMapOverlay.COLORS.length; i++) {
                        int cx = bx + 272 + i * 17;
                        if (cx + 14 > WIDTH - 12) break;
                        if (hit(x, y, cx, 288, 14, 22)) {
                            annotations.color(TerminalMapOverlay.COLORS[i]);
                            found = true;
                            break;
                        }
                    }
                    if (!found) return false;
                }
                TerminalSounds.click();
                return true;
            }
            // Clicks outside the toolbar band go to whichever map mode is active.
            return map3dMode ? map3d.click(x, y, button)
                    : annotations.click(x, y, button);
        }
        if (page == Page.PLAYER) return music.click(x, y, button);
        if (page == Page.SYSTEM && button == 0) {
            if (hit(x, y, 110, 180, WIDTH - 128, 22)) {
                // A failed theme toggle stores the error key; a successful one clears any earlier
                // message.
                systemMessage = TerminalPreferences.toggleTheme() ? "" : "pneuma.tablet.theme_save_error";
                TerminalSounds.click();
                return true;
            }
            if (hit(x, y, 110, 220, WIDTH - 128, 22)) {
                TerminalSounds.click();
                TerminalController.close();
                return true;
            }
        }
        return false;
    }

    /**
     * The 3D map takes only the deltas, the overlay takes position and delta, and the camera and
     * player take only position.
     */
    public void drag(double x, double y, double dx, double dy) {
        if (isMap()) {
            if (map3dMode) map3d.drag(dx, dy);
            else annotations.drag(x, y, dx, dy);
        }
        else if (page == Page.CAMERA) camera.drag(x, y);
        else if (page == Page.PLAYER) music.drag(x, y);
    }

    /**
     * Release is sent to every sub-UI whatever the page, so a drag started before a page change
     * still ends.
     */
    public void release(double x, double y) {
        map3d.release();
        annotations.release(x, y);
        camera.release();
        music.release();
    }

    /**
     * Ends drags, strokes and text input and resets the poll countdown, so the next map tick polls
     * at once.
     */
    public void suspend() {
        map3d.release();
        annotations.finish();
        messages.blur();
        music.blur();
        camera.release();
        rosterTicks = 0;
    }

    public boolean scroll(double x, double y, double amount) {
        if (page == Page.MESSAGES) return messages.scroll(x, y, amount);
        if (page == Page.CAMERA) {
            camera.scroll(amount);
            return true;
        }
        if (page == Page.PLAYER) return music.scroll(x, y, amount);
        if (page == Page.TEAM) {
            // Each scroll moves one row: positive amounts go up, negative amounts go down; only
            // the lower bound is applied here, and team() clamps the upper one.
            teamOffset = Math.max(0, teamOffset + (amount > 0 ? -1 : 1));
            return true;
        }
        if (page == Page.MAP) return map3dMode ? map3d.scroll(x, y, amount)
                : annotations.scroll(x, y, amount);
        return false;
    }

    /**
     * Messages and music tick on every call; map work runs only while the map page is shown, the
     * controller is interactive and in first person, and the owner screen is not editing.
     */
    public void tick() {
        messages.tick();
        music.tick();
        if (isMap() && TerminalController.interactive() && TerminalController.firstPersonView() && !owner.editing()) {
            if (map3dMode) {
                map3d.tick();
                // Post-decrement: a poll fires when the counter is 0 or less, then it is set to
                // 19, so polls come every 20 qualifying ticks, and a counter reset to 0 polls on
                // the first one.
                if (rosterTicks-- <= 0) {
                    rosterTicks = 19;
                    TerminalController.pollMapPlayers();
                }
            } else {
                Tablet2DMap.get().tick();
                // In 2D the countdown runs only once a projection exists; with none,
                // short-circuiting leaves rosterTicks unchanged.
                if (Tablet2DMap.get().projection() != null && rosterTicks-- <= 0) {
                    rosterTicks = 19;
                    TerminalController.pollMapPlayers();
                }
            }
        }
    }
}
