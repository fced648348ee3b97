// Stand-in for TACZ 1.1.x com.tacz.guns.util.math.SecondOrderDynamics: a second-order spring that follows a target
// value (used to smooth FOV changes), stepped by wall-clock time on each update.
package com.tacz.guns.util.math;

public class SecondOrderDynamics {
    private final float k1, k2, k3;
    private float py, pyd, px, target;
    private long lastNanos = -1;

    public SecondOrderDynamics(float f, float z, float r, float x0) {
        k1 = (float) (z / (Math.PI * f));
        k2 = (float) (1 / ((2 * Math.PI * f) * (2 * Math.PI * f)));
        k3 = (float) (r * z / (2 * Math.PI * f));
        py = px = target = x0;
    }

    public synchronized float update(float x) {
        target = x;
        long now = System.nanoTime();
        float t = lastNanos < 0 ? 0 : Math.min((now - lastNanos) / 1.0E9F, 0.05F);
        lastNanos = now;
        if (t > 0) {
            float xd = (target - px) / t;
            px = target;
            float k2Stable = Math.max(k2, Math.max(t * t / 2 + t * k1 / 2, t * k1));
            py += t * pyd;
            pyd += t * (target + k3 * xd - py - k1 * pyd) / k2Stable;
        } else {
            px = target;
        }
        return py;
    }

    public synchronized float get() {
        return py;
    }
}
