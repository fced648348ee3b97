// Stand-in for TACZ 1.1.x com.tacz.guns.client.gameplay.LocalPlayerAim: the local player's aim request (sent to the
// server) and the client aiming progress.
package com.tacz.guns.client.gameplay;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.network.NetworkHandler;
import com.tacz.guns.network.message.ClientMessagePlayerAim;
import com.tacz.guns.resource.modifier.AttachmentCacheProperty;
import com.tacz.guns.resource.modifier.custom.AdsModifier;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

public class LocalPlayerAim {
    private final LocalPlayerDataHolder data;
    private final LocalPlayer player;

    public LocalPlayerAim(LocalPlayerDataHolder data, LocalPlayer player) {
        this.data = data;
        this.player = player;
    }

    public void aim(boolean isAim) {
        if (!IGun.mainHandHoldGun(player)) return;
        data.clientIsAiming = isAim;
        IGunOperator.fromLivingEntity(player).aim(isAim);
        NetworkHandler.CHANNEL.sendToServer(new ClientMessagePlayerAim(isAim));
    }

    public boolean isAim() {
        return data.clientIsAiming;
    }

    public void tickAimingProgress() {
        data.clientOldAimingProgress = data.clientAimingProgress;
        ItemStack stack = player.m_21205_();
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) {
            data.clientAimingProgress = 0;
        } else {
            TimelessAPI.getCommonGunIndex(gun.getGunId(stack)).ifPresent(index -> {
                float alpha = getAlphaProgress(index.getGunData());
                data.clientAimingProgress = data.clientIsAiming ? Math.min(1, data.clientAimingProgress + alpha)
                        : Math.max(0, data.clientAimingProgress - alpha);
            });
        }
        data.clientAimingTimestamp = System.currentTimeMillis();
    }

    private float getAlphaProgress(GunData gunData) {
        AttachmentCacheProperty cache = IGunOperator.fromLivingEntity(player).getCacheProperty();
        float aimTime = cache != null ? cache.<Float>getCache(AdsModifier.ID) : gunData.getAimTime();
        return (System.currentTimeMillis() - data.clientAimingTimestamp + 1) / (Math.max(aimTime, 0.001f) * 1000);
    }

    public float getClientAimingProgress(float partialTicks) {
        return Mth.m_14179_(partialTicks, data.clientOldAimingProgress, data.clientAimingProgress);
    }
}
