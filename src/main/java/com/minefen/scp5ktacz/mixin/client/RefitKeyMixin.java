/*
 * Gates TaCZ's refit key behind a workbench rule. A qualifying press is checked against the synced
 * REFIT_REQUIRES_WORKBENCH option and GunsmithRefitRules.mayRefit. When refitting is blocked,
 * TaCZ's handler is cancelled and the player is told why only if a gun is in the main hand.
 */
package com.minefen.scp5ktacz.mixin.client;

import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;
import com.minefen.scp5ktacz.refit.GunsmithRefitRules;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.input.RefitKey;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.InputEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = RefitKey.class, remap = false)
public abstract class RefitKeyMixin {

    /**
     * Static, like the target listener, and injected at HEAD so a cancel means none of
     * onRefitPress runs.
     */
    @Inject(method = "onRefitPress", at = @At("HEAD"), cancellable = true)
    private static void pneuma$requireWorkbench(InputEvent.Key event, CallbackInfo ci) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Any other action, a different key, a non-null f_91080_ or a missing player returns early
        // without cancelling, leaving TaCZ to handle the event.
        LocalPlayer player = minecraft.f_91074_;
        // 1 is the GLFW press action
        if (event.getAction() != 1 || !RefitKey.REFIT_KEY.m_90832_(event.getKey(), event.getScanCode()) || minecraft.f_91080_ != null || player == null) {
            return;
        }
        // Refitting is allowed when the option is off or mayRefit passes. The option is read
        // through SyncedServerConfig rather than straight from the local config.
        if (!SyncedServerConfig.get(Scp5kCommonConfig.REFIT_REQUIRES_WORKBENCH) || GunsmithRefitRules.mayRefit(player)) {
            return;
        }
        // The translated message is sent only while holding a gun, so an empty-handed press is
        // blocked silently.
        if (IGun.mainHandHoldGun(player)) {
            player.m_5661_(Component.m_237115_("message.tacz_project_pneuma.refit.require_workbench"), true);
        }
        // The cancel happens whether or not a gun is held, so a blocked refit never reaches TaCZ.
        ci.cancel();
    }
}
