/*
 * Adds two optional fields to the gun mod's GunData, so Gson fills them from gun data, and exposes
 * them through PneumaEnhancedGunData. The weapon length is read from "pneuma_weapon_length" or
 * from the alternate keys "weapon_length" and "gun_length", and it stays null when none of them is
 * present.
 */
package com.minefen.scp5ktacz.mixin;

import com.google.gson.annotations.SerializedName;
import com.minefen.scp5ktacz.data.PneumaEnhancedGunData;
import com.minefen.scp5ktacz.data.PneumaGunDataExtension;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import javax.annotation.Nullable;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = GunData.class, remap = false)
public class GunDataMixin implements PneumaEnhancedGunData {
    @SerializedName("pneuma_extension")
    @Unique
    private @Nullable PneumaGunDataExtension pneuma$extension;

    @SerializedName(value = "pneuma_weapon_length", alternate = {"weapon_length", "gun_length"})
    @Unique
    private @Nullable Double pneuma$legacyWeaponLength;

    @Override
    public @Nullable PneumaGunDataExtension pneuma$getExtension() {
        return this.pneuma$extension;
    }

    @Override
    public @Nullable Double pneuma$getLegacyWeaponLength() {
        return this.pneuma$legacyWeaponLength;
    }
}
