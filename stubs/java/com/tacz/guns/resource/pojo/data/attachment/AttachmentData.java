// Stand-in for TACZ 1.1.x com.tacz.guns.resource.pojo.data.attachment.AttachmentData: an attachment's pack data
// (plain gson POJO); the modifier values are read from the same JSON after parsing.
package com.tacz.guns.resource.pojo.data.attachment;

import com.google.gson.annotations.SerializedName;
import com.tacz.guns.api.modifier.JsonProperty;

import java.util.HashMap;
import java.util.Map;

public class AttachmentData {
    @SerializedName("weight")
    private float weight = 0;
    @SerializedName("extended_mag_level")
    private int extendedMagLevel = 0;
    private transient Map<String, JsonProperty<?>> modifiers = new HashMap<>();

    public float getWeight() {
        return weight;
    }

    public int getExtendedMagLevel() {
        return extendedMagLevel;
    }

    public Map<String, JsonProperty<?>> getModifier() {
        return modifiers;
    }
}
