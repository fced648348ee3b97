package com.minefen.scp5ktacz.tablet.core;

/** Maps world x/z to terminal screen coordinates for a map drawn in the rectangle left, top, width, height. */
public record MapProjection(double cameraX, double cameraZ, double centerX, double centerY, double scaleX, double scaleZ,
                            int left, int top, int width, int height) {
    public boolean contains(double x, double y) {
        return x >= left && x < left + width && y >= top && y < top + height;
    }

    public double worldX(double screenX) { return cameraX + (screenX - centerX) / scaleX; }
    public double worldZ(double screenY) { return cameraZ + (screenY - centerY) / scaleZ; }
    public double screenX(double worldX) { return centerX + (worldX - cameraX) * scaleX; }
    public double screenY(double worldZ) { return centerY + (worldZ - cameraZ) * scaleZ; }

    /** The segment clipped to the map rectangle (Liang-Barsky), or null when none of it is inside. */
    public double[] clip(double x0, double y0, double x1, double y1) {
        double dx = x1 - x0, dy = y1 - y0, t0 = 0, t1 = 1;
        double[] p = {-dx, dx, -dy, dy};
        double[] q = {x0 - left, left + width - x0, y0 - top, top + height - y0};
        for (int i = 0; i < 4; i++) {
            if (p[i] == 0) {
                if (q[i] < 0) return null;
            } else {
                double r = q[i] / p[i];
                if (p[i] < 0) t0 = Math.max(t0, r);
                else t1 = Math.min(t1, r);
            }
        }
        return t0 > t1 ? null : new double[]{x0 + t0 * dx, y0 + t0 * dy, x0 + t1 * dx, y0 + t1 * dy};
    }
}
