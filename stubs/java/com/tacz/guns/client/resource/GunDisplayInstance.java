// Stand-in for TACZ 1.1.x com.tacz.guns.client.resource.GunDisplayInstance: a gun's display (gson fields of the
// display JSON) with its bedrock model.
package com.tacz.guns.client.resource;

import com.google.gson.annotations.SerializedName;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.resource.pojo.display.gun.MuzzleFlash;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public class GunDisplayInstance {
    @SerializedName("texture")
    private ResourceLocation modelTexture;
    @SerializedName("iron_zoom")
    private float ironZoom = 1.2f;
    @SerializedName("zoom_model_fov")
    private float zoomModelFov = 70f;
    @SerializedName("muzzle_flash")
    private MuzzleFlash muzzleFlash;
    private transient BedrockGunModel gunModel;

    void setGunModel(BedrockGunModel gunModel) {
        this.gunModel = gunModel;
    }

    public BedrockGunModel getGunModel() {
        return gunModel;
    }

    public ResourceLocation getModelTexture() {
        return modelTexture;
    }

    public float getIronZoom() {
        return ironZoom;
    }

    public float getZoomModelFov() {
        return zoomModelFov;
    }

    @Nullable
    public MuzzleFlash getMuzzleFlash() {
        return muzzleFlash;
    }
}
