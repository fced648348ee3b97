/*
 * Adds two optional fields to the gun mod's AttachmentData, so Gson fills them from an
 * attachment's "pneuma_extension" and "pneuma_muzzle_extension" keys. Both are exposed through the
 * PneumaEnhancedAttachmentData getters, and either reads as null when its key is absent.
 */
package com.minefen.scp5ktacz.mixin;

import com.google.gson.annotations.SerializedName;
import com.minefen.scp5ktacz.data.PneumaAttachmentDataExtension;
import com.minefen.scp5ktacz.data.PneumaEnhancedAttachmentData;
import com.tacz.guns.resource.pojo.data.attachment.AttachmentData;

import javax.annotation.Nullable;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = AttachmentData.class, remap = false)
public class AttachmentDataMixin implements PneumaEnhancedAttachmentData {
    @SerializedName("pneuma_extension")
    @Unique
    private @Nullable PneumaAttachmentDataExtension pneuma$extension;

    @SerializedName("pneuma_muzzle_extension")
    @Unique
    private @Nullable Double pneuma$legacyMuzzleExtension;

    @Override
    public @Nullable PneumaAttachmentDataExtension pneuma$getExtension() {
        return this.pneuma$extension;
    }

    @Override
    public @Nullable Double pneuma$getLegacyMuzzleExtension() {
        return this.pneuma$legacyMuzzleExtension;
    }
}
