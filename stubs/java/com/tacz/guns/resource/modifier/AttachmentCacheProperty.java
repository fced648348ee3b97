// Stand-in for TACZ 1.1.x com.tacz.guns.resource.modifier.AttachmentCacheProperty: a shooter's gun values after
// its attachments' modifiers ("ads": aim time, "silence": sound distance and silenced flag).
package com.tacz.guns.resource.modifier;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.modifier.JsonProperty;
import com.tacz.guns.resource.index.CommonAttachmentIndex;
import com.tacz.guns.resource.modifier.custom.AdsModifier;
import com.tacz.guns.resource.modifier.custom.SilenceModifier;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import it.unimi.dsi.fastutil.Pair;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.ItemStack;

/**
 * Computes only the ads and silence entries; TACZ's cache evaluates every registered attachment
 * modifier, so getCache for any other key returns null in this stub.
 */
public class AttachmentCacheProperty {
    public static final int BASE_SOUND_DISTANCE = 64;
    private final Map<String, Object> cacheValues = new HashMap<>();

    public void eval(ItemStack gun, IGun iGun, GunData gunData) {
        float aimTime = gunData.getAimTime();
        int distance = BASE_SOUND_DISTANCE;
        boolean silenced = false;
        for (AttachmentType type : AttachmentType.values()) {
            if (type == AttachmentType.NONE) continue;
            CommonAttachmentIndex index = TimelessAPI.getCommonAttachmentIndex(iGun.getAttachmentId(gun, type)).orElse(null);
            if (index == null) continue;
            JsonProperty<?> ads = index.getData().getModifier().get(AdsModifier.ID);
            if (ads != null) aimTime += (Float) ads.getValue();
            JsonProperty<?> silence = index.getData().getModifier().get(SilenceModifier.ID);
            if (silence != null && silence.getValue() instanceof Pair<?, ?> pair) {
                distance += (Integer) pair.left();
                silenced |= (Boolean) pair.right();
            }
        }
        cacheValues.put(AdsModifier.ID, Math.max(aimTime, 0f));
        cacheValues.put(SilenceModifier.ID, Pair.of(Math.max(distance, 0), silenced));
    }

    @SuppressWarnings("unchecked")
    public <T> T getCache(String type) {
        return (T) cacheValues.get(type);
    }
}
