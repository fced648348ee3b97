/*
 * Keeps a capped list of coloured polylines in world x/z coordinates. Strokes are built either
 * interactively with begin, then append, then finish, or whole with importStroke, and erase cuts
 * them with a circle. The active field names the stroke that append extends, and begin and erase
 * close it first. pointCount mirrors the total points over all strokes and is checked against the
 * caps before points are added. Callers see strokes only through unmodifiable views.
 */
package com.minefen.scp5ktacz.tablet.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MapDrawing {
    public static final int MAX_STROKES = 256;
    public static final int MAX_POINTS = 16_384;
    public static final int MAX_STROKE_POINTS = 2_048;

    public record Point(double x, double z) {
        /**
         * begin, append, importStroke and erase check incoming points with this, so NaN,
         * infinities and far-out coordinates are never stored.
         */
        public boolean valid() {
            return Double.isFinite(x)
                    && Double.isFinite(z)
                    && Math.abs(x) <= 60_000_000.0
                    && Math.abs(z) <= 60_000_000.0;
        }

        public Point lerp(Point b, double t) {
            return new Point(x + (b.x - x) * t, z + (b.z - z) * t);
        }

        public double distanceSquared(Point b) {
            final double dx = x - b.x;
            final double dz = z - b.z;
            return dx * dx + dz * dz;
        }
    }

    public static final class Stroke {
        private final int color;
        private final ArrayList<Point> points = new ArrayList<>();
        private final List<Point> view = Collections.unmodifiableList(points);

        public Stroke(int color) {
            // Forces the alpha byte to opaque, so 0x3366CC becomes 0xFF3366CC.
            this.color = color | 0xFF000000;
        }

        public int color() {
            return color;
        }

        public List<Point> points() {
            return view;
        }
    }

    private final ArrayList<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> view = Collections.unmodifiableList(strokes);
    private Stroke active;
    private int pointCount;

    public List<Stroke> strokes() {
        return view;
    }

    public int pointCount() {
        return pointCount;
    }

    public boolean active() {
        return active != null;
    }

    public boolean begin(int color, Point p) {
        // Closes any open stroke first, so a rejected call still leaves no active stroke. On
        // success the new stroke already holds p and counts toward both caps.
        finish();
        if (p == null
                || !p.valid()
                || strokes.size() >= MAX_STROKES
                || pointCount >= MAX_POINTS) {
            return false;
        }
        active = new Stroke(color);
        active.points.add(p);
        strokes.add(active);
        pointCount++;
        return true;
    }

    public boolean append(Point p) {
        if (active == null
                || p == null
                || !p.valid()
                || pointCount >= MAX_POINTS
                || active.points.size() >= MAX_STROKE_POINTS) {
            return false;
        }
        // Drops points within 1e-9 of the previous one, so repeated pointer events add no
        // zero-length segments.
        if (active.points.get(active.points.size() - 1).distanceSquared(p) < 1.0e-18) {
            return false;
        }
        active.points.add(p);
        pointCount++;
        return true;
    }

    public void finish() {
        active = null;
    }

    public void clear() {
        strokes.clear();
        active = null;
        pointCount = 0;
    }

    /**
     * All or nothing: every point is validated before anything is stored. The active stroke is
     * left untouched.
     */
    public boolean importStroke(int color, List<Point> points) {
        if (points == null
                || points.isEmpty()
                || points.size() > MAX_STROKE_POINTS
                || strokes.size() >= MAX_STROKES
                || pointCount + points.size() > MAX_POINTS) {
            return false;
        }
        for (Point point : points) {
            if (point == null || !point.valid()) {
                return false;
            }
        }
        final Stroke stroke = new Stroke(color);
        stroke.points.addAll(points);
        strokes.add(stroke);
        pointCount += points.size();
        return true;
    }

    /**
     * Removes every part of every stroke that lies inside the circle, splitting polylines where
     * the circle crosses them. The new list is built aside and swapped in only if something
     * changed and it still fits the caps; otherwise the drawing stays as it was and false is
     * returned.
     */
    public boolean erase(Point center, double radius) {
        finish();
        if (center == null || !center.valid() || !Double.isFinite(radius) || radius <= 0.0) {
            return false;
        }
        final double rr = radius * radius;
        final ArrayList<Stroke> result = new ArrayList<>();
        boolean changed = false;
        for (Stroke stroke : strokes) {
            // A single-point stroke is kept or dropped whole, depending on its distance to center.
            if (stroke.points.size() == 1) {
                if (stroke.points.get(0).distanceSquared(center) < rr) {
                    changed = true;
                } else {
                    result.add(stroke);
                }
                continue;
            }

            final ArrayList<Stroke> pieces = new ArrayList<>();
            Stroke current = null;
            boolean touched = false;
            for (int i = 1; i < stroke.points.size(); i++) {
                final Point a = stroke.points.get(i - 1);
                final Point b = stroke.points.get(i);
                final double dx = b.x - a.x;
                final double dz = b.z - a.z;
                final double ox = a.x - center.x;
                final double oz = a.z - center.z;
                // Solves |a + t(b - a) - center|^2 = r^2 as A t^2 + B t + C = 0. The roots,
                // clipped to [0,1], give the stretch of segment a-b that lies inside the circle.
                final double A = dx * dx + dz * dz;
                final double B = 2.0 * (ox * dx + oz * dz);
                final double C = ox * ox + oz * oz - rr;
                // lo above hi means no overlap until a root range replaces them.
                double lo = 2.0;
                double hi = -1.0;
                // For a zero-length segment, the segment is inside exactly when a is, that is when
                // C < 0.
                if (A < 1.0e-24) {
                    if (C < 0.0) {
                        lo = 0.0;
                        hi = 1.0;
                    }
                } else {
                    // Example: a=(0,0), b=(10,0), center (5,0), r=2 gives A=100, B=-100, C=21,
                    // discriminant 1600. Then lo=0.3 and hi=0.7, which keeps (0,0)-(3,0) and
                    // (7,0)-(10,0).
                    final double discriminant = B * B - 4.0 * A * C;
                    if (discriminant > 0.0) {
                        final double root = Math.sqrt(discriminant);
                        lo = Math.max(0.0, (-B - root) / (2.0 * A));
                        hi = Math.min(1.0, (-B + root) / (2.0 * A));
                    }
                }
                // The segment misses the circle, so it extends the running piece. piece starts a
                // new one if the running piece does not end at a.
                if (lo >= hi || lo >= 1.0 || hi <= 0.0) {
                    current = piece(pieces, current, stroke.color, a, b);
                    continue;
                }
                touched = true;
                // Keeps the part before the entry point unless it is essentially empty. Clearing
                // current afterwards makes the next kept part start a new stroke.
                if (lo > 1.0e-9) {
                    current = piece(pieces, current, stroke.color, a, a.lerp(b, lo));
                }
                current = null;
                // Starts a fresh piece at the exit point unless the segment ends inside the
                // circle.
                if (hi < 0.999999999) {
                    current = piece(pieces, null, stroke.color, a.lerp(b, hi), b);
                }
            }
            // Untouched strokes keep their original object. Touched strokes are replaced by their
            // pieces, which may be none.
            if (touched) {
                changed = true;
                result.addAll(pieces);
            } else {
                result.add(stroke);
            }
        }
        if (changed) {
            int count = 0;
            for (Stroke stroke : result) {
                count += stroke.points.size();
            }
            // Splitting adds exit points and strokes, so the result can exceed the caps; such an
            // erase is refused.
            if (result.size() > MAX_STROKES || count > MAX_POINTS) {
                return false;
            }
            strokes.clear();
            strokes.addAll(result);
            pointCount = count;
        }
        return changed;
    }

    /**
     * Adds segment a-b to current when current ends within 1e-6 of a; otherwise it starts a new
     * stroke at a in into. b is skipped if it repeats the last point. Returns the stroke to
     * continue with.
     */
    private static Stroke piece(List<Stroke> into, Stroke current, int color, Point a, Point b) {
        if (current == null
                || current.points.get(current.points.size() - 1).distanceSquared(a) > 1.0e-12) {
            current = new Stroke(color);
            current.points.add(a);
            into.add(current);
        }
        if (current.points.get(current.points.size() - 1).distanceSquared(b) > 1.0e-18) {
            current.points.add(b);
        }
        return current;
    }
}
