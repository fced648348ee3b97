// Stand-in for TACZ 1.1.x com.tacz.guns.util.AttachmentDataUtils: gun values after its attachments.
package com.tacz.guns.util;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.resource.index.CommonAttachmentIndex;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import net.minecraft.world.item.ItemStack;

public final class AttachmentDataUtils {
    // Magazine size; an extended magazine of level n uses the gun's n-th extended amount.
    public static int getAmmoCountWithAttachment(ItemStack gunItem, GunData gunData) {
        IGun gun = IGun.getIGunOrNull(gunItem);
        int[] extended = gunData.getExtendedMagAmmoAmount();
        if (gun == null || extended == null) return gunData.getAmmoAmount();
        int level = TimelessAPI.getCommonAttachmentIndex(gun.getAttachmentId(gunItem, AttachmentType.EXTENDED_MAG))
                .map(index -> index.getData().getExtendedMagLevel()).orElse(0);
        return level <= 0 || extended.length == 0 ? gunData.getAmmoAmount() : extended[Math.min(level, extended.length) - 1];
    }

    public static double getWightWithAttachment(ItemStack gunItem, GunData gunData) {
        double weight = gunData.getWeight();
        IGun gun = IGun.getIGunOrNull(gunItem);
        if (gun == null) return weight;
        for (AttachmentType type : AttachmentType.values()) {
            if (type == AttachmentType.NONE) continue;
            CommonAttachmentIndex index = TimelessAPI.getCommonAttachmentIndex(gun.getAttachmentId(gunItem, type)).orElse(null);
            if (index != null) weight += index.getData().getWeight();
        }
        return weight;
    }
}
