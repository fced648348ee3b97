// Stand-in for TACZ 1.1.x com.tacz.guns.resource.pojo.data.gun.GunRecoilKeyFrame: one recoil key frame (time, min/max value).
package com.tacz.guns.resource.pojo.data.gun;

import com.google.gson.annotations.SerializedName;

public class GunRecoilKeyFrame {
    @SerializedName("time")
    private float time;
    @SerializedName("value")
    private float[] value;

    public float getTime() {
        return time;
    }

    public float[] getValue() {
        return value;
    }
}
