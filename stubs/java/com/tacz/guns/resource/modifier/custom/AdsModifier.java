// Stand-in for TACZ 1.1.x com.tacz.guns.resource.modifier.custom.AdsModifier: attachment change of the aim time.
package com.tacz.guns.resource.modifier.custom;

import com.google.gson.JsonObject;
import com.tacz.guns.api.modifier.JsonProperty;

import javax.annotation.Nullable;

public class AdsModifier {
    public static final String ID = "ads";

    // "ads": {"addend": x}, or the older top-level "ads_addend": x.
    @Nullable
    public static JsonProperty<Float> read(JsonObject json) {
        if (json.has(ID) && json.get(ID).isJsonObject() && json.getAsJsonObject(ID).has("addend")) {
            return new JsonProperty<>(json.getAsJsonObject(ID).get("addend").getAsFloat());
        }
        return json.has("ads_addend") ? new JsonProperty<>(json.get("ads_addend").getAsFloat()) : null;
    }
}
