// Stand-in for TACZ 1.1.x com.tacz.guns.resource.pojo.data.gun.GunData: a gun's pack data, a plain gson POJO.
package com.tacz.guns.resource.pojo.data.gun;

import com.google.gson.annotations.SerializedName;
import com.tacz.guns.api.item.attachment.AttachmentType;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Reads a subset of TACZ's gun data: keys such as fire modes or bolt type are ignored, and
 * inaccuracy is looked up by string rather than by TACZ's inaccuracy type enum.
 */
public class GunData {
    @SerializedName("ammo")
    private ResourceLocation ammoId = null;
    @SerializedName("ammo_amount")
    private int ammoAmount = 30;
    @SerializedName("extended_mag_ammo_amount")
    private int[] extendedMagAmmoAmount = null;
    @SerializedName("rpm")
    private int roundsPerMinute = 300;
    @SerializedName("bullet")
    private BulletData bulletData = new BulletData();
    @SerializedName("reload")
    private GunReloadData reloadData = new GunReloadData();
    @SerializedName("aim_time")
    private float aimTime = 0.2f;
    @SerializedName("sprint_time")
    private float sprintTime = 0.3f;
    @SerializedName("weight")
    private float weight = 0f;
    @SerializedName("movement_speed")
    private MoveSpeed moveSpeed = new MoveSpeed();
    @SerializedName("recoil")
    private GunRecoil recoil = new GunRecoil();
    @SerializedName("inaccuracy")
    private Map<String, Float> inaccuracy = null;
    @SerializedName("allow_attachment_types")
    private List<AttachmentType> allowAttachments = null;
    @SerializedName("builtin_attachments")
    private Map<AttachmentType, ResourceLocation> builtInAttachments = null;
    @SerializedName("can_slide")
    private boolean canSlide = false;

    public ResourceLocation getAmmoId() {
        return ammoId;
    }

    public int getAmmoAmount() {
        return ammoAmount;
    }

    @Nullable
    public int[] getExtendedMagAmmoAmount() {
        return extendedMagAmmoAmount;
    }

    public int getRoundsPerMinute() {
        return roundsPerMinute;
    }

    public BulletData getBulletData() {
        return bulletData;
    }

    public GunReloadData getReloadData() {
        return reloadData;
    }

    public float getAimTime() {
        return aimTime;
    }

    public float getSprintTime() {
        return sprintTime;
    }

    public float getWeight() {
        return weight;
    }

    public MoveSpeed getMoveSpeed() {
        return moveSpeed;
    }

    public GunRecoil getRecoil() {
        return recoil;
    }

    // Spread in degrees for "stand", "move", "sneak" or "aim".
    public float getInaccuracy(String type) {
        Float value = inaccuracy == null ? null : inaccuracy.get(type);
        return value == null ? 0f : value;
    }

    public boolean allowAttachmentType(AttachmentType type) {
        return allowAttachments != null && allowAttachments.contains(type);
    }

    @Nullable
    public ResourceLocation getBuiltInAttachment(AttachmentType type) {
        return builtInAttachments == null ? null : builtInAttachments.get(type);
    }

    public boolean canSlide() {
        return canSlide;
    }
}
