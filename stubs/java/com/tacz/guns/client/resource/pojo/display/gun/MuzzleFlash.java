// Stand-in for TACZ 1.1.x com.tacz.guns.client.resource.pojo.display.gun.MuzzleFlash: muzzle flash scale.
package com.tacz.guns.client.resource.pojo.display.gun;

import com.google.gson.annotations.SerializedName;

public class MuzzleFlash {
    @SerializedName("scale")
    private float scale = 1;

    public float getScale() {
        return scale;
    }
}
