// Stand-in for TACZ 1.1.x com.tacz.guns.resource.pojo.data.gun.MoveSpeed: movement speed modifiers of a gun.
package com.tacz.guns.resource.pojo.data.gun;

import com.google.gson.annotations.SerializedName;

public class MoveSpeed {
    @SerializedName("base")
    private float baseMultiplier = 0;
    @SerializedName("aim")
    private float aimMultiplier = 0;
    @SerializedName("reload")
    private float reloadMultiplier = 0;

    public float getBaseMultiplier() {
        return baseMultiplier;
    }

    public float getAimMultiplier() {
        return aimMultiplier;
    }

    public float getReloadMultiplier() {
        return reloadMultiplier;
    }
}
