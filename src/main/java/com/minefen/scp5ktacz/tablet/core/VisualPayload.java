/*
 * Checks a flat float array of 6 x 4 x 7 = 168 values. The field i % 7 picks the range: fields 0-2
 * within ±4, fields 3-5 within ±3600, field 6 within 0.1..6.0. Any non-finite value fails.
 */
package com.minefen.scp5ktacz.tablet.core;

public final class VisualPayload {
    public static final int FRAMES = 6;
    public static final int PARTS = 4;
    public static final int FIELDS = 7;
    public static final int LENGTH = FRAMES * PARTS * FIELDS;
    public static final int HOLD = 0;
    public static final int DRAW = 1;
    public static final int STOW = 2;
    public static final int CAMERA = 3;
    public static final int HOLSTER = 4;

    private VisualPayload() {}

    public static boolean valid(float[] values) {
        if (values == null || values.length != LENGTH) {
            return false;
        }
        for (int i = 0; i < values.length; i++) {
            final float v = values[i];
            // The layout groups FIELDS consecutive floats per part, so this yields each value's
            // field position.
            final int field = i % FIELDS;
            if (!Float.isFinite(v)
                    || (field < 3 ? Math.abs(v) > 4.0f : field < 6 ? Math.abs(v) > 3600.0f : v < 0.1f || v > 6.0f)) {
                return false;
            }
        }
        return true;
    }
}
