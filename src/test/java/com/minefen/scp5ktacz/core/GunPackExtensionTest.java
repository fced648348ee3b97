/*
 * Checks how gun and attachment pack JSON reaches the pneuma extension getters. It covers a full
 * extension object, plain JSON with defaults, legacy top-level names and their precedence, and
 * values the getters refuse. The number keys come from reflection over the extension's Double
 * fields and their serialized names. Each key is read through a getter whose name is built from
 * it, so a field without a matching getter makes the test throw.
 */
package com.minefen.scp5ktacz.core;

import com.google.gson.annotations.SerializedName;
import com.minefen.scp5ktacz.data.PneumaGunDataExtension;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.resource.pojo.data.attachment.AttachmentData;
import com.tacz.guns.resource.pojo.data.gun.GunData;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.stream.Stream;

import static com.minefen.scp5ktacz.data.PneumaAttachmentDataExtension.*;
import static com.minefen.scp5ktacz.data.PneumaGunDataExtension.*;
import static org.junit.jupiter.api.Assertions.*;

class GunPackExtensionTest {
    /** The extension's number keys read by a getConfigured... getter named after them. */
    private static final List<String> KEYS = Stream.of(PneumaGunDataExtension.class.getDeclaredFields())
            .filter(f -> f.getType() == Double.class).map(f -> f.getAnnotation(SerializedName.class).value())
            .filter(k -> !k.equals("weapon_length") && !k.equals("idle_multiplier")).toList();

    /**
     * Each call registers a new rifle entry. extra is spliced in after the ammo field, inside the
     * top-level object.
     */
    private static GunData gun(String name, String extra) {
        return TimelessAPI.getCommonGunIndex(GunKit.gun(name, "rifle", "{\"ammo\":\"test:9mm\"" + extra + "}")).orElseThrow().getGunData();
    }

    private static AttachmentData attachment(String name, String data) {
        return TimelessAPI.getCommonAttachmentIndex(GunKit.attachment(name, "muzzle", data)).orElseThrow().getData();
    }

    private static double configured(String key, GunData data) throws ReflectiveOperationException {
        StringBuilder name = new StringBuilder("getConfigured");
        // Splits on underscores and capitalises each part, so "recoil_noise_speed" becomes
        // getConfiguredRecoilNoiseSpeed, which is then invoked statically.
        for (String part : key.split("_")) name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        return (double) PneumaGunDataExtension.class.getMethod(name.toString(), GunData.class).invoke(null, data);
    }

    private static List<Double> attachmentValues(AttachmentData a) {
        return List.of(getAttachmentLength(a), getIdleMultiplier(a), getRecoilMultiplierX(a), getRecoilMultiplierY(a),
                getControlModifier(a));
    }

    @Test
    void packJsonCarriesTheExtensionAndPlainJsonTheDefaults() throws ReflectiveOperationException {
        // There are 30 keys, after leaving out weapon_length and idle_multiplier, which have their
        // own getters.
        assertEquals(30, KEYS.size());
        StringBuilder json = new StringBuilder(",\"pneuma_extension\":{\"weapon_length\":1.1,\"handling_profile\":\"smg\",\"idle_multiplier\":0.6");
        // Key i gets the value i + 0.5, so a getter that reads the wrong key gives a different
        // number.
        for (int i = 0; i < KEYS.size(); i++) json.append(",\"").append(KEYS.get(i)).append("\":").append(i + 0.5);
        GunData extended = gun("extended", json.append("}").toString());
        assertEquals(List.of(1.1, 0.6), List.of(getWeaponLength(extended), getIdleMultiplier(extended)));
        assertEquals("smg", getHandlingProfile(extended));
        for (int i = 0; i < KEYS.size(); i++) assertEquals(i + 0.5, configured(KEYS.get(i), extended), KEYS.get(i));

        GunData plain = gun("plain", "");
        assertNull(getHandlingProfile(plain));
        // Without an extension the defaults are NaN length, 1.0 control, 1.0 idle multiplier and
        // 0.32 sway.
        assertEquals(List.of(Double.NaN, 1.0, 1.0, 0.32), List.of(getWeaponLength(plain), getWeaponControl(plain),
                getIdleMultiplier(plain), getAimingSwayMultiplier(plain)));
        for (String key : KEYS) assertEquals(Double.NaN, configured(key, plain), key);

        assertEquals(List.of(0.2, 0.8, 0.7, 0.6, -0.1), attachmentValues(attachment("brake", "{\"pneuma_extension\":{\"attachment_length\":0.2,"
                + "\"idle_multiplier\":0.8,\"recoil_multiplier_x\":0.7,\"recoil_multiplier_y\":0.6,\"control_modifier\":-0.1}}")));
        // An attachment without the extension gets length 0, multipliers of 1 and control modifier
        // 0.
        assertEquals(List.of(0.0, 1.0, 1.0, 1.0, 0.0), attachmentValues(attachment("bare", "{}")));
    }

    @Test
    void legacyNamesTheirOrderAndRanges() throws ReflectiveOperationException {
        assertEquals(0.9, getWeaponLength(gun("a", ",\"pneuma_weapon_length\":0.9")));
        assertEquals(0.8, getWeaponLength(gun("b", ",\"weapon_length\":0.8")));
        assertEquals(0.7, getWeaponLength(gun("c", ",\"gun_length\":0.7")));
        // The extension's weapon_length wins over the legacy gun_length.
        assertEquals(1.2, getWeaponLength(gun("d", ",\"gun_length\":0.7,\"pneuma_extension\":{\"weapon_length\":1.2}")));
        // The values -1 for length and 0 for the idle multiplier and noise speed are not taken.
        // Length falls back to the legacy 0.7, idle to 1.0, and noise speed to NaN.
        GunData e = gun("e", ",\"gun_length\":0.7,\"pneuma_extension\":{\"weapon_length\":-1,\"idle_multiplier\":0,\"recoil_noise_speed\":0}");
        assertEquals(List.of(0.7, 1.0), List.of(getWeaponLength(e), getIdleMultiplier(e)));
        assertEquals(Double.NaN, configured("recoil_noise_speed", e));

        String legacy = "{\"pneuma_muzzle_extension\":0.3";
        assertEquals(0.3, getAttachmentLength(attachment("f", legacy + "}")));
        assertEquals(0.4, getAttachmentLength(attachment("g", legacy + ",\"pneuma_extension\":{\"muzzle_extension\":0.4}}")));
        // Attachment length precedence runs attachment_length, then muzzle_extension, then the
        // legacy pneuma_muzzle_extension.
        assertEquals(0.5, getAttachmentLength(attachment("h", legacy + ",\"pneuma_extension\":{\"muzzle_extension\":0.4,\"attachment_length\":0.5}}")));
    }
}
