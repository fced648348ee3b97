// Stand-in for TACZ 1.1.x com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator: the local player's gun actions.
package com.tacz.guns.api.client.gameplay;

import com.tacz.guns.api.entity.ShootResult;
import com.tacz.guns.client.gameplay.LocalPlayerOperator;

import net.minecraft.client.player.LocalPlayer;

public interface IClientPlayerGunOperator {
    static IClientPlayerGunOperator fromLocalPlayer(LocalPlayer player) {
        return LocalPlayerOperator.of(player);
    }

    ShootResult shoot();

    void aim(boolean isAim);

    void reload();

    boolean isAim();

    float getClientAimingProgress(float partialTicks);
}
