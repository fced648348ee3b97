/*
 * Draws a shaded height map of the terrain around the local player inside a fixed screen
 * rectangle, with player-face markers from TerminalPlayerPositions on top. tick samples a 49 by 49
 * grid of column tops into heights. render projects that grid and the markers orthographically,
 * using yaw, pitch, zoom and a pan offset from the player. click starts a drag, drag orbits or
 * pans depending on the button and tool, release ends it, and scroll zooms. dispose drops the
 * sample, so the next tick rebuilds it.
 */
package com.minefen.scp5ktacz.tablet.client.ui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Arrays;
import java.util.Comparator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.joml.Matrix4f;

/** Built-in map: an orbit, pan and zoom view of the terrain around the player, with the roster's markers. */
public final class Terminal3DMap {
    public enum Tool { ORBIT, PAN }

    /**
     * This is the screen rectangle of the map view; the projection centres on its middle, (302,
     * 168).
     */
    private static final int X = 104, Y = 56, W = 396, H = 224;
    /**
     * RADIUS 24 gives a grid of SIZE 49 columns per side. SCAN 32 limits the vertical search to 65
     * blocks, from 32 above to 32 below the player's block.
     */
    private static final int RADIUS = 24, SIZE = RADIUS * 2 + 1, SCAN = 32;
    private static final float YAW = 45, PITCH = 50, ZOOM = 5;

    private Tool tool = Tool.ORBIT;
    /**
     * Yaw and pitch are in degrees; zoom is screen pixels per block.
     */
    private float yaw = YAW, pitch = PITCH, zoom = ZOOM;
    /**
     * This is the offset of the view centre from the player, in blocks; drag keeps it within
     * ±RADIUS.
     */
    private double panX, panZ;
    private boolean dragging, panning;
    /** Top surface height of each column around the origin, NaN when none was found. */
    private float[] heights;
    /**
     * originX and originZ hold the player's block at sampling time, so grid index i maps to world
     * x = originX - RADIUS + i. age counts ticks since that sample.
     */
    private int originX, originZ, age;
    /**
     * This is the level the grid was sampled in; render skips the terrain when the current level
     * differs.
     */
    private Level sampled;

    public Tool tool() { return tool; }
    public void tool(Tool next) { tool = next; }

    public void resetView() {
        yaw = YAW;
        pitch = PITCH;
        zoom = ZOOM;
        panX = panZ = 0;
    }

    public void dispose() {
        heights = null;
        sampled = null;
        dragging = panning = false;
    }

    /** Samples the terrain again when the player moved a few blocks, or every two seconds. */
    public void tick() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        Level level = mc.f_91073_;
        if (player == null || level == null) return;
        int bx = (int) Math.floor(player.m_20185_()), by = (int) Math.floor(player.m_20186_()), bz = (int) Math.floor(player.m_20189_());
        // The old sample is kept while it belongs to this level, the player stays within 3 blocks
        // of the origin on both axes, and fewer than 40 ticks have passed. Because the checks
        // short-circuit, age only counts up on ticks where the other checks already passed.
        if (heights != null && level == sampled && Math.abs(bx - originX) < 4 && Math.abs(bz - originZ) < 4 && ++age < 40) return;
        float[] next = new float[SIZE * SIZE];
        for (int i = 0; i < SIZE; i++) {
            for (int j = 0; j < SIZE; j++) {
                float h = Float.NaN;
                // The scan runs downward, so h becomes the top face (y + 1) of the highest block
                // in the window that passes the check on the next line. Columns where no block
                // passes stay NaN.
                for (int y = by + SCAN; y >= by - SCAN; y--) {
                    if (!level.m_8055_(new BlockPos(bx - RADIUS + i, y, bz - RADIUS + j)).m_60795_()) {
                        h = y + 1;
                        break;
                    }
                }
                // The array is row-major by x: index i * SIZE + j is the column at (originX -
                // RADIUS + i, originZ - RADIUS + j).
                next[i * SIZE + j] = h;
            }
        }
        heights = next;
        sampled = level;
        originX = bx;
        originZ = bz;
        age = 0;
    }

    public void render(GuiGraphics g, double[] mouse, float partial) {
        Minecraft mc = Minecraft.m_91087_();
        TerminalTheme t = TerminalTheme.current();
        g.m_280509_(X, Y, X + W, Y + H, t.mapBackground());
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) return;
        // The view centre is the player's position shifted by the pan, at the player's own height.
        double cx = player.m_20185_() + panX, cy = player.m_20186_(), cz = player.m_20189_() + panZ;
        double yr = Math.toRadians(yaw), pr = Math.toRadians(pitch);
        // The packed view for project holds cos and sin of yaw, cos and sin of pitch, then the
        // centre x, y and z.
        double[] view = {Math.cos(yr), Math.sin(yr), Math.cos(pr), Math.sin(pr), cx, cy, cz};
        TerminalWidgets.clip(g, X, Y, W, H);
        try {
            // A grid sampled in an earlier level is never drawn over the new one.
            if (heights != null && sampled == mc.f_91073_) terrain(g, view);
            Font font = mc.f_91062_;
            for (var marker : TerminalPlayerPositions.markers(mc.f_91073_.m_46472_().m_135782_())) {
                // Markers stand one block above the sampled ground under them. Outside the grid or
                // over a NaN column, they stand one block above the player's height.
                double[] p = project(view, marker.x(), height(marker.x(), marker.z(), cy) + 1, marker.z());
                if (!TerminalWidgets.hit(p[0], p[1], X, Y, W, H)) continue;
                // The local player's face is drawn 2 px larger and framed in the accent colour.
                int size = marker.self() ? 14 : 12;
                int x = (int) Math.round(p[0]) - size / 2, y = (int) Math.round(p[1]) - size / 2;
                g.m_280509_(x - 1, y - 1, x + size + 1, y + size + 1, marker.self() ? t.accent() : t.line());
                PlayerAvatars.draw(g, marker.id(), x, y, size);
                if (mouse != null && TerminalWidgets.hit(mouse[0], mouse[1], x, y, size, size)) {
                    String label = font.m_92834_(marker.name(), 150);
                    // The label is centred over the face, kept 2 to 3 px inside the view's left
                    // and right edges, and at least 1 px below its top.
                    int w = font.m_92895_(label), lx = Math.max(X + 2, Math.min(X + W - w - 3, x + size / 2 - w / 2)), ly = Math.max(Y + 1, y - 12);
                    g.m_280509_(lx - 2, ly - 1, lx + w + 2, ly + 10, t.panel());
                    TerminalWidgets.text(g, label, lx, ly, t.text());
                }
            }
        } finally {
            // This runs even if drawing throws, so the clip region is always removed.
            TerminalWidgets.unclip(g);
        }
    }

    /** Orthographic view: screen x, screen y and depth (growing toward the viewer) of a world point. */
    private double[] project(double[] v, double x, double y, double z) {
        // The offset is rotated around the vertical axis by yaw, then tilted by pitch. Example at
        // yaw 0 and pitch 90: a point 2 blocks along +x and 1 up gives rx 2, screen x 302 + 10 =
        // 312, screen y 168 and depth 1. Looking straight down, height shows only in depth.
        double dx = x - v[4], dy = y - v[5], dz = z - v[6];
        double rx = dx * v[0] - dz * v[1], rz = dx * v[1] + dz * v[0];
        return new double[]{X + W / 2.0 + rx * zoom, Y + H / 2.0 + (rz * v[3] - dy * v[2]) * zoom, rz * v[2] + dy * v[3]};
    }

    private double height(double x, double z, double fallback) {
        // Converts world coordinates to grid indices. Example: with originX 100, x 100.7 gives i =
        // 100 - 100 + 24 = 24, the centre column.
        int i = (int) Math.floor(x) - originX + RADIUS, j = (int) Math.floor(z) - originZ + RADIUS;
        if (heights == null || i < 0 || j < 0 || i >= SIZE || j >= SIZE || Float.isNaN(heights[i * SIZE + j])) return fallback;
        return heights[i * SIZE + j];
    }

    /** Draws the height grid as shaded quads, far ones first. */
    private void terrain(GuiGraphics g, double[] view) {
        // A grid of n samples per side has (n - 1)² = 2304 cells, each a quad over four
        // neighbouring column tops.
        int n = SIZE, cells = (n - 1) * (n - 1), count = 0;
        double[][] points = new double[n * n][];
        for (int i = 0; i < n; i++)
            for (int j = 0; j < n; j++)
                if (!Float.isNaN(heights[i * n + j]))
                    points[i * n + j] = project(view, originX - RADIUS + i + 0.5, heights[i * n + j], originZ - RADIUS + j + 0.5);
        double[] depth = new double[cells];
        Integer[] order = new Integer[cells];
        for (int i = 0; i < n - 1; i++) {
            for (int j = 0; j < n - 1; j++) {
                double[][] q = {points[i * n + j], points[(i + 1) * n + j], points[(i + 1) * n + j + 1], points[i * n + j + 1]};
                if (q[0] == null || q[1] == null || q[2] == null || q[3] == null) continue;
                double minX = Math.min(Math.min(q[0][0], q[1][0]), Math.min(q[2][0], q[3][0])), maxX = Math.max(Math.max(q[0][0], q[1][0]), Math.max(q[2][0], q[3][0]));
                double minY = Math.min(Math.min(q[0][1], q[1][1]), Math.min(q[2][1], q[3][1])), maxY = Math.max(Math.max(q[0][1], q[1][1]), Math.max(q[2][1], q[3][1]));
                // Cells whose screen bounding box lies wholly outside the view are dropped before
                // sorting.
                if (maxX < X || minX > X + W || maxY < Y || minY > Y + H) continue;
                int cell = i * (n - 1) + j;
                // depth is the sum of the four corner depths. The ascending sort below draws the
                // smallest first, so nearer cells paint over farther ones.
                depth[cell] = q[0][2] + q[1][2] + q[2][2] + q[3][2];
                order[count++] = cell;
            }
        }
        Arrays.sort(order, 0, count, Comparator.comparingDouble(cell -> depth[cell]));
        g.m_280262_();
        // Every vertex is placed at z 0, so draw order alone decides overlap. Culling is off so
        // each quad shows whichever way its corners wind on screen.
        RenderSystem.disableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172811_);
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        Matrix4f pose = g.m_280168_().m_85850_().m_252922_();
        for (int k = 0; k < count; k++) {
            // Recovers the cell's grid position from its index, where cell = i * (n - 1) + j.
            int i = order[k] / (n - 1), j = order[k] % (n - 1);
            int[] corners = {i * n + j, (i + 1) * n + j, (i + 1) * n + j + 1, i * n + j + 1};
            float h00 = heights[corners[0]], h10 = heights[corners[1]], h11 = heights[corners[2]], h01 = heights[corners[3]];
            // Lambert shading of the cell's slope, colour by height around the player.
            double sx = (h10 + h11 - h00 - h01) / 2, sz = (h01 + h11 - h00 - h10) / 2;
            // shade is the dot product of the normalised slope vector (sx, 1, sz) with fixed light
            // weights, clamped to 0..1, so it runs from 0.55 to 1. A flat cell gives 0.8 and a
            // shade of 0.91.
            double shade = 0.55 + 0.45 * Math.max(0, Math.min(1, (0.4 * sx + 0.8 + 0.45 * sz) / Math.sqrt(sx * sx + 1 + sz * sz)));
            // rel maps the cell's average height onto 0 at 24 blocks below the view centre up to 1
            // at 24 blocks above it. Example: a flat cell level with the centre gets rel 0.5, so
            // red = (53 + 163 × 0.5) × 0.91 = 122.
            double rel = Math.max(0, Math.min(1, ((h00 + h10 + h11 + h01) / 4 - view[5] + 24) / 48));
            int r = (int) ((0x35 + 0xA3 * rel) * shade), gr = (int) ((0x55 + 0x7D * rel) * shade), b = (int) ((0x3F + 0x69 * rel) * shade);
            for (int c : corners)
                buffer.m_252986_(pose, (float) points[c][0], (float) points[c][1], 0).m_6122_(r, gr, b, 255).m_5752_();
        }
        // All cells are sent in one quad batch; cull and depth state are restored only after it.
        BufferUploader.m_231202_(buffer.m_231175_());
        RenderSystem.enableCull();
        RenderSystem.enableDepthTest();
    }

    public boolean click(double x, double y, int button) {
        // Only the first two mouse buttons start a drag, and only inside the view. Returning false
        // lets the caller handle the click.
        if (button > 1 || !TerminalWidgets.hit(x, y, X, Y, W, H)) return false;
        dragging = true;
        // The second button always pans. The first button pans only with the PAN tool; otherwise
        // it orbits.
        panning = button == 1 || tool == Tool.PAN;
        return true;
    }

    public void drag(double dx, double dy) {
        if (!dragging) return;
        if (panning) {
            // Moves the view so the ground under the pointer follows it.
            double rx = -dx / zoom, rz = -dy / (zoom * Math.max(0.2, Math.sin(Math.toRadians(pitch))));
            double yr = Math.toRadians(yaw), cos = Math.cos(yr), sin = Math.sin(yr);
            // Clamping keeps the view centre over the sampled grid.
            panX = Math.max(-RADIUS, Math.min(RADIUS, panX + rx * cos + rz * sin));
            panZ = Math.max(-RADIUS, Math.min(RADIUS, panZ - rx * sin + rz * cos));
        } else {
            // Orbiting turns 0.6 degrees per pixel. Java's % keeps the sign, so yaw stays strictly
            // between -360 and 360.
            yaw = (yaw + (float) dx * 0.6F) % 360;
            // Pitch stays between 10 and 90 degrees, where 90 looks straight down.
            pitch = Math.max(10, Math.min(90, pitch + (float) dy * 0.6F));
        }
    }

    public void release() { dragging = panning = false; }

    public boolean scroll(double x, double y, double amount) {
        if (!TerminalWidgets.hit(x, y, X, Y, W, H)) return false;
        // Each scroll unit multiplies zoom by 1.2, kept within 1.5 to 24. Example: zoom 5 with
        // amount 1 gives 6.
        zoom = (float) Math.max(1.5, Math.min(24, zoom * Math.pow(1.2, amount)));
        return true;
    }
}
