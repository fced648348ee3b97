// Stand-in for TACZ 1.1.x com.tacz.guns.resource.pojo.data.gun.GunRecoil: camera recoil key frames and their splines.
package com.tacz.guns.resource.pojo.data.gun;

import com.google.gson.annotations.SerializedName;

import javax.annotation.Nullable;

import org.apache.commons.math3.analysis.interpolation.LinearInterpolator;
import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;
import org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction;

public class GunRecoil {
    @SerializedName("pitch")
    private GunRecoilKeyFrame[] pitch;
    @SerializedName("yaw")
    private GunRecoilKeyFrame[] yaw;

    public GunRecoilKeyFrame[] getPitch() {
        return pitch;
    }

    public GunRecoilKeyFrame[] getYaw() {
        return yaw;
    }

    @Nullable
    public PolynomialSplineFunction genPitchSplineFunction(float modifier) {
        return genSplineFunction(pitch, modifier);
    }

    @Nullable
    public PolynomialSplineFunction genYawSplineFunction(float modifier) {
        return genSplineFunction(yaw, modifier);
    }

    // x: milliseconds after the shot, y: offset in degrees picked between the frame's min and max.
    @Nullable
    private static PolynomialSplineFunction genSplineFunction(@Nullable GunRecoilKeyFrame[] frames, float modifier) {
        if (frames == null || frames.length == 0) return null;
        double[] x = new double[frames.length + 1];
        double[] y = new double[frames.length + 1];
        for (int i = 0; i < frames.length; i++) {
            float[] value = frames[i].getValue();
            double min = value[0], max = value.length > 1 ? value[1] : value[0];
            x[i + 1] = frames[i].getTime() * 1000 + 30;
            y[i + 1] = (min + Math.random() * (max - min)) * modifier;
        }
        return x.length < 3 ? new LinearInterpolator().interpolate(x, y) : new SplineInterpolator().interpolate(x, y);
    }
}
