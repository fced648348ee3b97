// Stand-in for TACZ 1.1.x com.tacz.guns.resource.modifier.custom.SilenceModifier: suppressor data of an attachment,
// kept as a (sound distance addend, use silence sound) pair.
package com.tacz.guns.resource.modifier.custom;

import com.google.gson.JsonObject;
import com.tacz.guns.api.modifier.JsonProperty;

import it.unimi.dsi.fastutil.Pair;

import javax.annotation.Nullable;

public class SilenceModifier {
    public static final String ID = "silence";

    @Nullable
    public static JsonProperty<Pair<Integer, Boolean>> read(JsonObject json) {
        if (!json.has(ID) || !json.get(ID).isJsonObject()) return null;
        JsonObject silence = json.getAsJsonObject(ID);
        int distance = silence.has("distance_addend") ? silence.get("distance_addend").getAsInt() : 0;
        boolean useSilenceSound = silence.has("use_silence_sound") && silence.get("use_silence_sound").getAsBoolean();
        return new JsonProperty<>(Pair.of(distance, useSilenceSound));
    }
}
