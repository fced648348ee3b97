// Stand-in for TACZ 1.1.x com.tacz.guns.resource.modifier.AttachmentPropertyManager: reads attachment modifiers from
// pack JSON and recomputes a shooter's cached gun values when its attachments change.
package com.tacz.guns.resource.modifier;

import com.google.gson.JsonObject;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.modifier.JsonProperty;
import com.tacz.guns.resource.modifier.custom.AdsModifier;
import com.tacz.guns.resource.modifier.custom.SilenceModifier;
import com.tacz.guns.resource.pojo.data.attachment.AttachmentData;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class AttachmentPropertyManager {
    public static void readModifiers(AttachmentData data, JsonObject json) {
        JsonProperty<?> ads = AdsModifier.read(json);
        if (ads != null) data.getModifier().put(AdsModifier.ID, ads);
        JsonProperty<?> silence = SilenceModifier.read(json);
        if (silence != null) data.getModifier().put(SilenceModifier.ID, silence);
    }

    /**
     * Stores the cache directly; TACZ's version first posts a Forge bus event that lets listeners
     * change the values, which this stub never does.
     */
    public static void postChangeEvent(LivingEntity shooter, ItemStack gun) {
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;
        TimelessAPI.getCommonGunIndex(iGun.getGunId(gun)).ifPresent(index -> {
            AttachmentCacheProperty cache = new AttachmentCacheProperty();
            cache.eval(gun, iGun, index.getGunData());
            IGunOperator.fromLivingEntity(shooter).updateCacheProperty(cache);
        });
    }
}
