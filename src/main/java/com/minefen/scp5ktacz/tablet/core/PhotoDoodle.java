/*
 * Paints round-brush freehand strokes onto a working copy of a photo-sized ARGB buffer and keeps
 * the untouched original. begin opens a stroke and paints its first point; point extends it with a
 * stamped line from the previous point; end closes it. undo drops the last stroke and replays all
 * remaining strokes onto a fresh copy of the original. New strokes and points stop at 256 strokes
 * and 20,000 points.
 */
package com.minefen.scp5ktacz.tablet.core;

import java.util.ArrayList;
import java.util.List;

public final class PhotoDoodle {
    private record Point(int x, int y) {}

    private static final class Stroke {
        final int color;
        final int radius;
        final List<Point> points = new ArrayList<>();

        Stroke(int color, int radius) {
            this.color = color;
            this.radius = radius;
        }
    }

    private final int[] original;
    private int[] working;
    private final List<Stroke> strokes = new ArrayList<>();
    private Stroke current;
    private int points;

    public PhotoDoodle(int[] pixels) {
        if (pixels == null || pixels.length != PhotoCodec.PIXELS) {
            throw new IllegalArgumentException("Photo size");
        }
        original = pixels.clone();
        working = pixels.clone();
    }

    public int[] pixels() {
        // Returns the live array. Later strokes change it, and undo replaces it with a new array,
        // leaving an earlier reference stale.
        return working;
    }

    public void begin(int x, int y, int color, int radius) {
        end();
        if (strokes.size() >= 256 || points >= 20_000) {
            return;
        }
        // The colour is forced opaque and the radius is clamped to 1..12 pixels.
        current = new Stroke(color | 0xFF000000, Math.max(1, Math.min(12, radius)));
        strokes.add(current);
        point(x, y);
    }

    public void point(int x, int y) {
        if (current == null || points >= 20_000) {
            return;
        }
        // Off-image coordinates are clamped to the edge, so dragging outside paints along the
        // border.
        x = Math.max(0, Math.min(PhotoCodec.WIDTH - 1, x));
        y = Math.max(0, Math.min(PhotoCodec.HEIGHT - 1, y));
        final Point b = new Point(x, y);
        // A stroke's first point pairs with itself, so line stamps a single disc there.
        final Point a = current.points.isEmpty()
                ? b
                : current.points.get(current.points.size() - 1);
        if (!current.points.isEmpty() && a.equals(b)) {
            return;
        }
        current.points.add(b);
        points++;
        line(a, b, current);
    }

    public void end() {
        current = null;
    }

    public void undo() {
        end();
        if (strokes.isEmpty()) {
            return;
        }
        // Keeps points equal to the sum over the remaining strokes.
        points -= strokes.remove(strokes.size() - 1).points.size();
        working = original.clone();
        for (Stroke s : strokes) {
            for (int i = 0; i < s.points.size(); i++) {
                // At i = 0 the first point pairs with itself, which reproduces what point painted
                // live.
                line(s.points.get(Math.max(0, i - 1)), s.points.get(i), s);
            }
        }
    }

    private void line(Point a, Point b, Stroke s) {
        // Steps along the longer axis, so consecutive disc centres are at most one pixel apart:
        // (0,0) to (10,4) stamps 11 discs.
        final int steps = Math.max(Math.abs(a.x - b.x), Math.abs(a.y - b.y));
        for (int i = 0; i <= steps; i++) {
            final double t = steps == 0 ? 0.0 : i / (double) steps;
            final int cx = (int) Math.round(a.x + (b.x - a.x) * t);
            final int cy = (int) Math.round(a.y + (b.y - a.y) * t);
            for (int y = Math.max(0, cy - s.radius); y <= Math.min(PhotoCodec.HEIGHT - 1, cy + s.radius); y++) {
                for (int x = Math.max(0, cx - s.radius); x <= Math.min(PhotoCodec.WIDTH - 1, cx + s.radius); x++) {
                    if ((x - cx) * (x - cx) + (y - cy) * (y - cy) <= s.radius * s.radius) {
                        working[y * PhotoCodec.WIDTH + x] = s.color;
                    }
                }
            }
        }
    }
}
