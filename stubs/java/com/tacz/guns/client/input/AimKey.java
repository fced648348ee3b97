// Stand-in for TACZ 1.1.x com.tacz.guns.client.input.AimKey: the aim key (right mouse) for the held gun, held or
// toggled per KeyConfig.HOLD_TO_AIM.
package com.tacz.guns.client.input;

import com.mojang.blaze3d.platform.InputConstants;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.config.client.KeyConfig;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "tacz")
public class AimKey {
    public static final KeyMapping AIM_KEY = new KeyMapping("key.tacz.aim.desc", KeyConflictContext.IN_GAME, KeyModifier.NONE,
            InputConstants.Type.MOUSE, 1, "key.category.tacz");

    @SubscribeEvent
    public static void onAimPress(InputEvent.MouseButton.Post event) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (event.getAction() != 1 || !AIM_KEY.m_90857_() || KeyConfig.HOLD_TO_AIM.get() || !canAim(player)) return;
        IClientPlayerGunOperator operator = IClientPlayerGunOperator.fromLocalPlayer(player);
        operator.aim(!operator.isAim());
    }

    @SubscribeEvent
    public static void onAimHoldingPreInput(TickEvent.ClientTickEvent event) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (event.phase != TickEvent.Phase.START || !KeyConfig.HOLD_TO_AIM.get() || !canAim(player)) return;
        IClientPlayerGunOperator operator = IClientPlayerGunOperator.fromLocalPlayer(player);
        boolean down = AIM_KEY.m_90857_() && Minecraft.m_91087_().f_91080_ == null;
        if (operator.isAim() != down) operator.aim(down);
    }

    public static boolean onAimControllerPress(boolean isPress) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (!canAim(player)) return false;
        IClientPlayerGunOperator operator = IClientPlayerGunOperator.fromLocalPlayer(player);
        operator.aim(KeyConfig.HOLD_TO_AIM.get() ? isPress : isPress != operator.isAim());
        return true;
    }

    private static boolean canAim(LocalPlayer player) {
        return player != null && !player.m_5833_() && IGun.mainHandHoldGun(player);
    }
}
