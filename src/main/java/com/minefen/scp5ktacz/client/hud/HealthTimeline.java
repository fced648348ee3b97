/*
 * Moves a displayed health percentage toward a target at one point per 10 ms of elapsed time, with
 * each call crediting at most one second of time. reset and setTarget clamp their input to 0–100.
 * advance expects increasing timestamps and is meant to be called every frame; if it runs before
 * any reset, it snaps the value to 100.
 */
package com.minefen.scp5ktacz.client.hud;

final class HealthTimeline {
    private static final long STEP_NANOS = 10_000_000L;

    private int current = -1;
    private int target;
    private long lastNanos;
    private long remainderNanos;

    void reset(int percent, long nanoTime) {
        current = target = clamp(percent);
        lastNanos = nanoTime;
        remainderNanos = 0L;
    }

    void setTarget(int percent, long nanoTime) {
        advance(nanoTime);
        target = clamp(percent);
    }

    void advance(long nanoTime) {
        if (current < 0) {
            reset(100, nanoTime);
            return;
        }

        long elapsed = Math.max(0L, nanoTime - lastNanos);
        lastNanos = nanoTime;
        if (current == target) {
            remainderNanos = 0L;
            return;
        }
        // Leftover time carries into the next call. For example, 25 ms moves two points and keeps
        // 5 ms.
        remainderNanos += Math.min(elapsed, 1_000_000_000L);
        long steps = remainderNanos / STEP_NANOS;
        if (steps == 0L) {
            return;
        }

        int distance = Math.abs(target - current);
        int move = (int) Math.min(steps, distance);
        current += Integer.signum(target - current) * move;
        remainderNanos = current == target ? 0L : remainderNanos - steps * STEP_NANOS;
    }

    int current() {
        return current;
    }

    int target() {
        return target;
    }

    private static int clamp(int percent) {
        return Math.max(0, Math.min(100, percent));
    }
}
