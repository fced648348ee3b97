// Stand-in for TACZ 1.1.x com.tacz.guns.client.animation.statemachine.GunAnimationStateContext: what the first-person
// gun animation asks about the player and the held gun.
package com.tacz.guns.client.animation.statemachine;

import com.tacz.guns.resource.pojo.data.gun.GunData;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

public class GunAnimationStateContext {
    @Nullable
    private GunData gunData;

    public void setGunData(@Nullable GunData gunData) {
        this.gunData = gunData;
    }

    // Sliding: crouching while sprinting, with a gun that allows it.
    public boolean shouldSlide() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        return gunData != null && gunData.canSlide() && player != null && player.m_20142_() && player.m_6047_();
    }
}
