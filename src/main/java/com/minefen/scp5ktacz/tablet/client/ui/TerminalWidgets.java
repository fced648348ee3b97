/*
 * Draws text, clipped labels and buttons on terminal pages in terminal coordinates. It keeps a
 * stack of saved GL scissor states so that clip regions can nest. Colours come from
 * TerminalTheme.current() on each call, and text uses the client font without shadow. Each scissor
 * clip must be matched by one later unclip, innermost first, or the stack restores the wrong outer
 * state.
 */
package com.minefen.scp5ktacz.tablet.client.ui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayDeque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

import org.lwjgl.opengl.GL11;

/** Small drawing helpers for the 512x320 terminal pages. */
public final class TerminalWidgets {
    /**
     * Each entry is the scissor state before one clip call: an enabled flag (1 or 0), then the GL
     * scissor box x, y, width and height.
     */
    private static final ArrayDeque<int[]> SCISSORS = new ArrayDeque<>();

    private TerminalWidgets() {}

    public static void text(GuiGraphics g, String s, int x, int y, int color) {
        g.m_280056_(Minecraft.m_91087_().f_91062_, s, x, y, color, false);
    }

    /**
     * Trims the string to fit within width pixels of the client font. It is unrelated to the
     * five-argument clip, which sets a scissor.
     */
    public static String clip(String s, int width) {
        return Minecraft.m_91087_().f_91062_.m_92834_(s, width);
    }

    public static String tr(String key) { return TerminalUI.tr(key); }

    /** Scissor in terminal space: the UI is drawn offscreen, so the box comes from the GL viewport. */
    public static void clip(GuiGraphics g, int x, int y, int w, int h) {
        // Flushes the batched draws queued so far, so they are not cut by the new scissor.
        g.m_280262_();
        int[] box = new int[4];
        GL11.glGetIntegerv(GL11.GL_SCISSOR_BOX, box);
        SCISSORS.push(new int[]{GL11.glIsEnabled(GL11.GL_SCISSOR_TEST) ? 1 : 0, box[0], box[1], box[2], box[3]});
        int[] viewport = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
        // Converts terminal units to viewport pixels. With a 512x320 page and a 1024x640 viewport,
        // sx = sy = 2, so a box at x 10, y 20, 100 by 50 becomes a scissor at x 20 and y
        // (320-20-50)*2 = 500, each plus the viewport origin, sized 200 by 100.
        double sx = viewport[2] / (double) TerminalUI.WIDTH, sy = viewport[3] / (double) TerminalUI.HEIGHT;
        // GL scissor y counts up from the bottom, so the top edge is flipped to HEIGHT - y - h.
        // Flooring the origin and ceiling the size keep partly covered pixels inside the box.
        RenderSystem.enableScissor((int) Math.floor(x * sx) + viewport[0],
                (int) Math.floor((TerminalUI.HEIGHT - y - h) * sy) + viewport[1],
                (int) Math.ceil(w * sx), (int) Math.ceil(h * sy));
    }

    public static void unclip(GuiGraphics g) {
        // Flushes first so that draws made inside the clip are still cut by it before the outer
        // state returns.
        g.m_280262_();
        int[] old = SCISSORS.poll();
        // An unclip with no matching clip finds an empty stack and turns scissoring off entirely.
        if (old != null && old[0] == 1) RenderSystem.enableScissor(old[1], old[2], old[3], old[4]);
        else RenderSystem.disableScissor();
    }

    /** A 22 px high button with a translated label. */
    public static void button(GuiGraphics g, int x, int y, int w, String key, double[] mouse) {
        TerminalTheme t = TerminalTheme.current();
        // Uses the hover colour only while the mouse, given as {x, y} in terminal units, lies
        // inside the 22 px box. A null mouse never hovers.
        g.m_280509_(x, y, x + w, y + 22, mouse != null && hit(mouse[0], mouse[1], x, y, w, 22) ? t.hover() : t.button());
        text(g, clip(tr(key), w - 10), x + 5, y + 7, t.text());
    }

    public static boolean hit(double x, double y, int left, int top, int w, int h) {
        // Left and top edges count as inside and right and bottom edges as outside, so two
        // adjoining boxes never both claim a point.
        return x >= left && x < left + w && y >= top && y < top + h;
    }
}
