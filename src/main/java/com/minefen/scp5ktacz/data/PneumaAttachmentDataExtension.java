/*
 * Holds optional numeric tuning values parsed from attachment JSON by Gson and exposes validated
 * getters over TACZ AttachmentData. Each static getter works only when the data also implements
 * PneumaEnhancedAttachmentData; otherwise, or when a value is null or fails its range check, it
 * returns a fixed default. Attachment length also falls back to an older muzzle extension key and
 * then to a legacy value held by the data itself.
 */
package com.minefen.scp5ktacz.data;

import com.google.gson.annotations.SerializedName;
import com.tacz.guns.resource.pojo.data.attachment.AttachmentData;

import javax.annotation.Nullable;

public final class PneumaAttachmentDataExtension {
    @SerializedName("attachment_length")
    @Nullable
    private Double attachmentLength;

    /**
     * Older key, read only when attachment_length is missing or not finite.
     */
    @SerializedName("muzzle_extension")
    @Nullable
    private Double legacyMuzzleExtension;

    @SerializedName("idle_multiplier")
    @Nullable
    private Double idleMultiplier;

    @SerializedName("recoil_multiplier_x")
    @Nullable
    private Double recoilMultiplierX;

    @SerializedName("recoil_multiplier_y")
    @Nullable
    private Double recoilMultiplierY;

    @SerializedName("control_modifier")
    @Nullable
    private Double controlModifier;

    @Nullable
    public Double attachmentLength() {
        return attachmentLength;
    }

    /**
     * Tries attachment_length, then this extension's muzzle_extension, then the data's legacy
     * value, else 0.0; e.g. attachment_length NaN with muzzle_extension 0.2 gives 0.2.
     */
    public static double getAttachmentLength(AttachmentData attachmentData) {
        if (!(attachmentData instanceof PneumaEnhancedAttachmentData enhancedAttachmentData)) {
            return 0.0;
        }
        PneumaAttachmentDataExtension extension = enhancedAttachmentData.pneuma$getExtension();
        if (extension != null) {
            Double value = extension.attachmentLength();
            if (isFinite(value)) {
                return value;
            }
            if (isFinite(extension.legacyMuzzleExtension)) {
                return extension.legacyMuzzleExtension;
            }
        }
        Double legacy = enhancedAttachmentData.pneuma$getLegacyMuzzleExtension();
        return isFinite(legacy) ? legacy : 0.0;
    }

    public static double getIdleMultiplier(AttachmentData attachmentData) {
        PneumaAttachmentDataExtension extension = getExtension(attachmentData);
        // Must be strictly positive, so 0.0 or -1.0 gives the default 1.0.
        return extension != null && isPositiveFinite(extension.idleMultiplier) ? extension.idleMultiplier : 1.0;
    }

    public static double getRecoilMultiplierX(AttachmentData attachmentData) {
        PneumaAttachmentDataExtension extension = getExtension(attachmentData);
        // Zero is kept, but a negative or non-finite value gives 1.0; the Y getter below follows
        // the same rule.
        return extension != null && isNonNegativeFinite(extension.recoilMultiplierX) ? extension.recoilMultiplierX : 1.0;
    }

    public static double getRecoilMultiplierY(AttachmentData attachmentData) {
        PneumaAttachmentDataExtension extension = getExtension(attachmentData);
        return extension != null && isNonNegativeFinite(extension.recoilMultiplierY) ? extension.recoilMultiplierY : 1.0;
    }

    public static double getControlModifier(AttachmentData attachmentData) {
        PneumaAttachmentDataExtension extension = getExtension(attachmentData);
        // Any finite value is kept, including negatives; missing values give 0.0.
        return extension != null && isFinite(extension.controlModifier) ? extension.controlModifier : 0.0;
    }

    @Nullable
    private static PneumaAttachmentDataExtension getExtension(AttachmentData attachmentData) {
        return attachmentData instanceof PneumaEnhancedAttachmentData enhancedAttachmentData
                ? enhancedAttachmentData.pneuma$getExtension()
                : null;
    }

    /**
     * Rejects null, NaN and both infinities.
     */
    private static boolean isFinite(@Nullable Double value) {
        return value != null && Double.isFinite(value);
    }

    private static boolean isPositiveFinite(@Nullable Double value) {
        return value != null && Double.isFinite(value) && value > 0.0;
    }

    private static boolean isNonNegativeFinite(@Nullable Double value) {
        return value != null && Double.isFinite(value) && value >= 0.0;
    }
}
