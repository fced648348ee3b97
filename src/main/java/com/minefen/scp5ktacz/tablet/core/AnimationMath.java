/*
 * Static easing helpers for scalar and angle animation. They cover clamping, smoothstep, linear
 * and shortest-path angle interpolation, and a three-key cubic Hermite track; trackAngle unwraps
 * its keys before handing them to track.
 */
package com.minefen.scp5ktacz.tablet.core;

public final class AnimationMath {
    private AnimationMath() {}

    public static double clamp(double value, double low, double high) {
        return Math.max(low, Math.min(high, value));
    }

    public static double smooth(double value) {
        final double t = clamp(value, 0.0, 1.0);
        return t * t * (3.0 - 2.0 * t);
    }

    public static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    public static double angle(double a, double b, double t) {
        // Wraps b - a into [-180, 180), so the turn always goes the short way: a=350, b=10 gives
        // (-340 % 360 + 540) % 360 - 180 = 20.
        final double d = ((((b - a) % 360.0) + 540.0) % 360.0) - 180.0;
        return a + d * t;
    }

    public static double track(double a, double b, double c, double progress) {
        final double p = clamp(progress, 0.0, 1.0);
        final double left = (b - a) * 2.0;
        final double right = (c - b) * 2.0;
        // The middle tangent is zero when the two slopes differ in sign or one is zero, so the
        // curve does not overshoot b. Otherwise it is their harmonic mean: left=2, right=6 gives
        // 24/8 = 3.
        final double middle = left * right <= 0.0 ? 0.0 : 2.0 * left * right / (left + right);
        final boolean first = p <= 0.5;
        final double t = first ? p * 2.0 : (p - 0.5) * 2.0;
        final double start = first ? a : b;
        final double end = first ? b : c;
        // Each half remaps its part of progress to t in [0,1], so the shared middle tangent is
        // halved, and the outer keys get zero tangents.
        final double m0 = first ? 0.0 : middle * 0.5;
        final double m1 = first ? middle * 0.5 : 0.0;
        return (2.0 * t * t * t - 3.0 * t * t + 1.0) * start
                + (t * t * t - 2.0 * t * t + t) * m0
                + (-2.0 * t * t * t + 3.0 * t * t) * end
                + (t * t * t - t * t) * m1;
    }

    public static double trackAngle(double a, double b, double c, double progress) {
        // Unwraps each key against the previous one, so keys 350, 10, 20 reach track as 350, 370,
        // 380.
        final double unwrappedB = angle(a, b, 1.0);
        return track(a, unwrappedB, angle(unwrappedB, c, 1.0), progress);
    }
}
