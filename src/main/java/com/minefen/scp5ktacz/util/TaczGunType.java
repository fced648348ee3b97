/*
 * Lists the gun classes and turns raw type strings into them, with UNKNOWN, whose serialized name
 * is empty, for anything unmatched. resolveEffective first checks a handling-profile override read
 * from the gun data. A recognised class in that override wins, a generic keyword forces UNKNOWN,
 * and anything else falls back to the index's own type string.
 */
package com.minefen.scp5ktacz.util;

import com.minefen.scp5ktacz.data.PneumaGunDataExtension;
import com.tacz.guns.resource.index.CommonGunIndex;

import java.util.Locale;

import javax.annotation.Nullable;

public enum TaczGunType {
    PISTOL("pistol"),
    SNIPER("sniper"),
    RIFLE("rifle"),
    SHOTGUN("shotgun"),
    SMG("smg"),
    RPG("rpg"),
    MG("mg"),
    UNKNOWN("");

    private final String serializedName;

    TaczGunType(String serializedName) {
        this.serializedName = serializedName;
    }

    public String serializedName() {
        return serializedName;
    }

    /**
     * Input is trimmed and lowercased first, so " SMG " gives SMG; null or any other text gives
     * UNKNOWN.
     */
    public static TaczGunType fromRaw(@Nullable String raw) {
        if (raw == null) return UNKNOWN;
        return switch (raw.trim().toLowerCase(Locale.ROOT)) {
            case "pistol" -> PISTOL;
            case "sniper" -> SNIPER;
            case "rifle" -> RIFLE;
            case "shotgun" -> SHOTGUN;
            case "smg" -> SMG;
            case "rpg" -> RPG;
            case "mg" -> MG;
            default -> UNKNOWN;
        };
    }

    public static TaczGunType resolveEffective(@Nullable CommonGunIndex index) {
        if (index == null) return UNKNOWN;
        if (index.getGunData() != null) {
            String override = PneumaGunDataExtension.getHandlingProfile(index.getGunData());
            if (override != null) {
                String normalized = override.trim().toLowerCase(Locale.ROOT);
                // These keywords force UNKNOWN without consulting the index type; Scp5kAdsTuning
                // then applies rifle timings to it.
                if (normalized.equals("custom") || normalized.equals("generic") || normalized.equals("base")) {
                    return UNKNOWN;
                }
                // An unrecognised override such as "launcher" does not return early, so the
                // index's own type decides.
                TaczGunType selected = fromRaw(normalized);
                if (selected != UNKNOWN) return selected;
            }
        }
        return fromRaw(index.getType());
    }

    /**
     * True only for PISTOL and SMG.
     */
    public boolean isLightByDefault() {
        return this == PISTOL || this == SMG;
    }

    public boolean isKnownBuiltIn() {
        return this != UNKNOWN;
    }
}
