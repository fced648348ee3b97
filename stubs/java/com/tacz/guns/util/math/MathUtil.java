// Stand-in for TACZ 1.1.x com.tacz.guns.util.math.MathUtil: FOV and zoom helpers.
package com.tacz.guns.util.math;

public final class MathUtil {
    // The field of view (degrees) that shows `magnification` times what `currentFov` shows.
    public static double magnificationToFov(double magnification, double currentFov) {
        return Math.toDegrees(2 * Math.atan(Math.tan(Math.toRadians(currentFov) / 2) / magnification));
    }

    // Mouse sensitivity factor while zoomed from originFov to currentFov; coefficient 1 keeps the on-screen speed.
    public static double zoomSensitivityRatio(double currentFov, double originFov, double coefficient) {
        return Math.pow(Math.tan(Math.toRadians(currentFov) / 2) / Math.tan(Math.toRadians(originFov) / 2), coefficient);
    }
}
