// Stand-in for TACZ 1.1.x com.tacz.guns.resource.pojo.GunIndexPOJO: a gun's pack index entry (gson POJO).
package com.tacz.guns.resource.pojo;

import com.google.gson.annotations.SerializedName;

import net.minecraft.resources.ResourceLocation;

public class GunIndexPOJO {
    @SerializedName("data")
    private ResourceLocation data;
    @SerializedName("type")
    private String type;

    public ResourceLocation getData() {
        return data;
    }

    public String getType() {
        return type;
    }
}
