/*
 * Keeps the last camera turn applied by the mouse as a per-second velocity, for other client code
 * to poll. recordAppliedTurn divides the degree deltas by the time since its previous call. latest
 * returns a snapshot whose sequence grows on every record and every reset, so a reader can tell
 * whether anything changed since it last looked.
 */
package com.minefen.scp5ktacz.client;

/**
 * Публикация фактической скорости поворота мыши, применённой к камере.
 */
public final class Scp5kMouseTurnCapture {
    public record Sample(float yawVelocity, float pitchVelocity, long sequence, boolean valid) {
    }

    private static float yawVelocity;
    private static float pitchVelocity;
    private static long lastSampleNanos;
    private static long sequence;
    private static boolean valid;

    private Scp5kMouseTurnCapture() {
    }

    public static void recordAppliedTurn(float yawDeltaDegrees, float pitchDeltaDegrees) {
        long now = System.nanoTime();
        // The first sample after a reset assumes 1/60 s; after that the gap is held within
        // 0.001..0.05 s. So a 2 ms gap with 0.5° gives 250°/s, and a long pause counts as 0.05 s
        // instead of producing a near-zero velocity.
        float dt = lastSampleNanos == 0L ? 1.0F / 60.0F : (float) ((now - lastSampleNanos) / 1_000_000_000.0D);
        lastSampleNanos = now;
        dt = Math.max(0.001F, Math.min(dt, 0.05F));
        yawVelocity = yawDeltaDegrees / dt;
        pitchVelocity = pitchDeltaDegrees / dt;
        ++sequence;
        valid = true;
    }

    public static Sample latest() {
        return new Sample(yawVelocity, pitchVelocity, sequence, valid);
    }

    /**
     * Clears the velocity and marks the sample invalid; the sequence still advances so readers
     * notice the reset.
     */
    public static void reset() {
        yawVelocity = 0.0F;
        pitchVelocity = 0.0F;
        lastSampleNanos = 0L;
        ++sequence;
        valid = false;
    }
}
