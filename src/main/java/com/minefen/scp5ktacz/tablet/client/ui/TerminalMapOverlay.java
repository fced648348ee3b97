/*
 * Lets the player sketch coloured strokes over a 2D map panel, erase them, or pan the map, and
 * paints the stored strokes, player markers and an eraser cursor clipped to the map area. Input
 * arrives through click, drag, release and scroll. A click either starts panning, which is
 * forwarded to the Tablet2DMap bridge, or starts a stroke that apply extends on each drag. The
 * tool, colour, pressed and panning flags, last point and stroke map key are shared between these
 * calls, and finish resets them and saves the store. ready must succeed before the store is used,
 * because it switches the store to the bridge's current map key.
 */
package com.minefen.scp5ktacz.tablet.client.ui;

import com.minefen.scp5ktacz.tablet.client.compat.Tablet2DMap;
import com.minefen.scp5ktacz.tablet.core.MapDrawing;
import com.minefen.scp5ktacz.tablet.core.MapProjection;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

public final class TerminalMapOverlay {
    public enum Tool { PAN, DRAW, ERASE }
    /**
     * Palette offered to the player; the selected colour starts at the first entry.
     */
    public static final int[] COLORS = { -1553332, -12470, -11290269, -12991282, -11502096, -460552, -15460320 };
    private final MapDrawingStore store = new MapDrawingStore();
    private Tool tool = Tool.PAN;
    private int color = COLORS[0];
    private boolean pressed;
    private boolean panning;
    /**
     * Last point applied in the current gesture, used for the minimum spacing in DRAW and for
     * interpolation in ERASE; null at gesture start or after the pointer leaves the view.
     */
    private MapDrawing.Point previous;
    /**
     * Map key captured when the stroke was pressed, so apply can stop if the map changes
     * mid-stroke instead of writing onto another map's canvas.
     */
    private String strokeMap;
    /**
     * System.nanoTime deadline of an armed clear; 0 means disarmed, and changing tool or colour
     * disarms it.
     */
    private long clearUntil;
    private String warning = "";

    public Tool tool() { return tool; }
    public int color() { return color; }
    public boolean clearPending() { return System.nanoTime() < clearUntil; }
    /**
     * A store save failure takes priority over any warning set by drawing.
     */
    public String warning() { return store.failed() ? "pneuma.tablet.map_save_error" : warning; }

    public void tool(Tool next) { finish(); tool = next; clearUntil = 0; }
    /**
     * Picking a colour also switches to the DRAW tool.
     */
    public void color(int next) { finish(); color = next; tool = Tool.DRAW; clearUntil = 0; }
    public void clear() {
        finish();
        if (!ready()) return;
        // The first press arms the clear; a second press within three seconds confirms it.
        if (!clearPending()) { clearUntil = System.nanoTime() + 3_000_000_000L; return; }
        store.canvas().clear();
        store.dirty();
        store.save();
        clearUntil = 0;
        warning = "";
    }

    /**
     * Returns false while the bridge has no projection or map key. When the key differs from the
     * loaded canvas, it drops the in-progress gesture state and selects the store for the new key,
     * and the final matches check reports whether that selection took effect.
     */
    private boolean ready() {
        var bridge = Tablet2DMap.get();
        if (bridge.projection() == null || bridge.mapKey() == null) return false;
        if (!store.matches(bridge.mapKey())) { pressed = false; previous = null; store.select(bridge.mapKey()); }
        return store.matches(bridge.mapKey());
    }

    public boolean click(double x, double y, int button) {
        var bridge = Tablet2DMap.get();
        if (!ready() || !bridge.projection().contains(x, y)) return false;
        // Because && binds tighter than ||, the right button always pans, while the left button
        // pans only in PAN mode; panning stays true only if the bridge accepted the click.
        if (button == 1 || button == 0 && tool == Tool.PAN) {
            finish();
            panning = bridge.click(x, y, 0);
            return panning;
        }
        if (button != 0) return false;
        // Ends and saves any previous gesture before a new stroke begins.
        finish();
        pressed = true;
        strokeMap = bridge.mapKey();
        warning = "";
        // Applies the press point at once, so a click without dragging still places a point or
        // erases under the cursor.
        apply(x, y);
        return true;
    }

    public void drag(double x, double y, double dx, double dy) {
        if (panning) Tablet2DMap.get().drag(x, y, dx, dy);
        else if (pressed) apply(x, y);
    }

    private void apply(double x, double y) {
        var bridge = Tablet2DMap.get();
        MapProjection view = bridge.projection();
        // The map vanished or changed since the press, so the whole gesture is ended.
        if (view == null || strokeMap == null || !strokeMap.equals(bridge.mapKey())) {
            finish();
            return;
        }
        // Leaving the view ends the canvas stroke but keeps the button pressed; clearing previous
        // stops the spacing check and eraser interpolation from bridging the gap.
        if (!view.contains(x, y)) {
            store.canvas().finish();
            previous = null;
            return;
        }
        MapDrawing.Point point = new MapDrawing.Point(view.worldX(x), view.worldZ(y));
        if (!point.valid()) return;
        if (tool == Tool.DRAW) {
            // The distance is measured in screen pixels by scaling world deltas, and points closer
            // than 1 pixel are dropped; with a scale of 2, a 0.4 world step gives 0.8 pixels and
            // is skipped.
            if (previous != null && Math.hypot((point.x() - previous.x()) * view.scaleX(), (point.z() - previous.z()) * view.scaleZ()) < 1) return;
            // Extends the active stroke, or starts a new one in the current colour; a false result
            // means a size limit was hit, and the limit warning is shown.
            boolean ok = store.canvas().active() ? store.canvas().append(point) : store.canvas().begin(color, point);
            if (ok) store.dirty();
            else warning = "pneuma.tablet.map_limit";
        } else if (tool == Tool.ERASE) {
            // A 6 pixel eraser radius converted to world units using the larger scale; at scale 3
            // the radius is 2 world units.
            double radius = 6 / Math.max(view.scaleX(), view.scaleZ());
            // Samples are spaced at most half a radius apart along the drag and capped at 128; a 5
            // unit move with radius 2 gives ceil(5 / 1) = 5 steps, and the first point of a
            // gesture uses one step.
            int steps = previous == null ? 1 : Math.min(128, Math.max(1, (int) Math.ceil(Math.sqrt(previous.distanceSquared(point)) / (radius * .5))));
            for (int i = 1; i <= steps; i++) {
                // The fraction runs from 1/steps to 1, so the last sample is the current point
                // itself.
                MapDrawing.Point sample = previous == null ? point : previous.lerp(point, i / (double) steps);
                if (store.canvas().erase(sample, radius)) store.dirty();
            }
        }
        previous = point;
    }

    /**
     * Called by almost every input entry point, so stroke and pan state never survive a tool,
     * colour, scroll or map change.
     */
    public void finish() {
        if (panning) Tablet2DMap.get().releaseMouse(104, 56);
        pressed = false;
        panning = false;
        previous = null;
        strokeMap = null;
        store.save();
    }

    public void release(double x, double y) {
        // Releases at the real pointer position and clears panning first, so finish does not send
        // a second release.
        if (panning) Tablet2DMap.get().releaseMouse(x, y);
        panning = false;
        finish();
    }

    public boolean scroll(double x, double y, double delta) {
        finish();
        return Tablet2DMap.get().scroll(x, y, delta);
    }

    public void draw(GuiGraphics g, double[] mouse) {
        if (!ready()) return;
        var bridge = Tablet2DMap.get();
        MapProjection view = bridge.projection();
        g.m_280262_();
        // The current scissor state is saved so the finally block can restore it.
        boolean old = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        int[] box = new int[4];
        GL11.glGetIntegerv(GL11.GL_SCISSOR_BOX, box);
        int[] viewport = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
        // Factors from the GUI size to framebuffer pixels, taken from the current viewport.
        double scaleX = viewport[2] / (double) TerminalUI.WIDTH;
        double scaleY = viewport[3] / (double) TerminalUI.HEIGHT;
        int sx = (int) Math.floor((view.left() - 2) * scaleX) + viewport[0];
        // GL scissor coordinates start at the bottom left, so y is flipped with HEIGHT minus the
        // view's bottom edge; 2 pixels of margin are added on each side, which is why the size
        // grows by 4.
        int sy = (int) Math.floor((TerminalUI.HEIGHT - (view.top() + view.height()) - 2) * scaleY) + viewport[1];
        int sw = (int) Math.ceil((view.width() + 4) * scaleX);
        int sh = (int) Math.ceil((view.height() + 4) * scaleY);
        // Negative sizes are clamped to zero.
        RenderSystem.enableScissor(sx, sy, Math.max(0, sw), Math.max(0, sh));
        try {
            drawLines(g, view);
            TerminalTheme t = TerminalTheme.current();
            for (var marker : TerminalPlayerPositions.markers(bridge.dimension())) {
                double px = view.screenX(marker.x()), py = view.screenY(marker.z());
                if (!view.contains(px, py)) continue;
                int size = marker.self() ? 14 : 12;
                // The marker is centred on the rounded position; the local player's marker is 14
                // pixels with a fixed border colour, and others are 12 pixels with the theme line
                // colour.
                int x = (int) Math.round(px) - size / 2, y = (int) Math.round(py) - size / 2;
                g.m_280509_(x - 1, y - 1, x + size + 1, y + size + 1, marker.self() ? -12470 : t.line());
                PlayerAvatars.draw(g, marker.id(), x, y, size);
                // The hover test accepts the pointer within half the marker size plus 1 pixel of
                // its centre on both axes.
                if (mouse != null && Math.abs(mouse[0] - px) <= size / 2.0 + 1 && Math.abs(mouse[1] - py) <= size / 2.0 + 1) {
                    String label = Minecraft.m_91087_().f_91062_.m_92834_(marker.name(), 150);
                    int w = Minecraft.m_91087_().f_91062_.m_92895_(label);
                    // The name is centred over the marker but pushed inside the view's left and
                    // right edges, and placed above the marker no higher than 1 pixel below the
                    // view's top.
                    int lx = (int) Math.max(view.left() + 2, Math.min(view.left() + view.width() - w - 3, px - w / 2.0));
                    int ly = (int) Math.max(view.top() + 1, py - size / 2.0 - 12);
                    g.m_280509_(lx - 2, ly - 1, lx + w + 2, ly + 10, t.panel());
                    g.m_280056_(Minecraft.m_91087_().f_91062_, label, lx, ly, t.text(), false);
                }
            }
            // The eraser cursor is a 13 by 13 outline made of four 1 pixel rectangles, matching
            // the 6 pixel eraser radius.
            if (tool == Tool.ERASE && mouse != null && view.contains(mouse[0], mouse[1])) {
                int x = (int) mouse[0], y = (int) mouse[1], c = t.cursor();
                g.m_280509_(x - 6, y - 6, x + 7, y - 5, c);
                g.m_280509_(x - 6, y + 6, x + 7, y + 7, c);
                g.m_280509_(x - 6, y - 5, x - 5, y + 6, c);
                g.m_280509_(x + 6, y - 5, x + 7, y + 6, c);
            }
            g.m_280262_();
        } finally {
            // Restores the caller's scissor box, or disables scissoring if it was off before.
            if (old) RenderSystem.enableScissor(box[0], box[1], box[2], box[3]);
            else RenderSystem.disableScissor();
        }
    }

    private void drawLines(GuiGraphics g, MapProjection view) {
        if (store.canvas().strokes().isEmpty()) return;
        g.m_280262_();
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        // Every stroke is batched into one quad buffer that is uploaded once after the loop.
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        Matrix4f pose = g.m_280168_().m_85850_().m_252922_();
        for (var stroke : store.canvas().strokes()) {
            List<MapDrawing.Point> points = stroke.points();
            // A one-point stroke is drawn as a zero-length segment, which segment turns into a
            // small square, and only if it lies inside the view.
            if (points.size() == 1) {
                double x = view.screenX(points.get(0).x()), y = view.screenY(points.get(0).z());
                if (view.contains(x, y)) segment(buffer, pose, x, y, x, y, stroke.color());
            }
            for (int i = 1; i < points.size(); i++) {
                MapDrawing.Point a = points.get(i - 1), b = points.get(i);
                // clip returns null when the segment lies wholly outside the view.
                double[] line = view.clip(view.screenX(a.x()), view.screenY(a.z()), view.screenX(b.x()), view.screenY(b.z()));
                if (line != null) segment(buffer, pose, line[0], line[1], line[2], line[3], stroke.color());
            }
        }
        BufferUploader.m_231202_(buffer.m_231175_());
    }

    /**
     * Builds a quad 2 pixels thick by offsetting both ends 1 pixel along the unit normal; for
     * (0,0) to (10,0) the normal is (0,1), giving corners (0,1), (10,1), (10,-1) and (0,-1). A
     * near-zero length widens x by 1 on each side with normal (0,1), giving a 2 by 2 square.
     */
    private static void segment(BufferBuilder buffer, Matrix4f pose, double x0, double y0, double x1, double y1, int color) {
        double dx = x1 - x0, dy = y1 - y0, length = Math.hypot(dx, dy), nx, ny;
        if (length < 1e-3) { x0 -= 1; x1 += 1; nx = 0; ny = 1; }
        else { nx = -dy / length; ny = dx / length; }
        vertex(buffer, pose, x0 + nx, y0 + ny, color);
        vertex(buffer, pose, x1 + nx, y1 + ny, color);
        vertex(buffer, pose, x1 - nx, y1 - ny, color);
        vertex(buffer, pose, x0 - nx, y0 - ny, color);
    }

    private static void vertex(BufferBuilder buffer, Matrix4f pose, double x, double y, int c) {
        // Only the RGB bytes of the colour are used, and alpha is always 255.
        buffer.m_252986_(pose, (float) x, (float) y, 0).m_6122_(c >> 16 & 255, c >> 8 & 255, c & 255, 255).m_5752_();
    }
}
