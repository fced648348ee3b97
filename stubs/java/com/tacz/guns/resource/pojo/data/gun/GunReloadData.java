// Stand-in for TACZ 1.1.x com.tacz.guns.resource.pojo.data.gun.GunReloadData: reload settings of a gun.
package com.tacz.guns.resource.pojo.data.gun;

import com.google.gson.annotations.SerializedName;

public class GunReloadData {
    @SerializedName("infinite")
    private boolean infinite = false;

    public boolean isInfinite() {
        return infinite;
    }
}
