package com.minefen.scp5ktacz.mixin.client.variablezoom;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.tacz.guns.client.input.AimKey", remap = false, priority = 500)
public abstract class VariableZoomAimConfigUnloadGuardMixin {

    @Unique
    private static Field minefenPneuma$holdToAimField;

    @Unique
    private static Method minefenPneuma$getMethod;

    /**
     * When the hold-to-aim config cannot be read, the aim handlers do not run at all.
     */
    @Inject(method = "onAimHoldingPreInput", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void minefenPneuma$guardAimHolding(TickEvent.ClientTickEvent event, CallbackInfo ci) {
        if (!minefenPneuma$isHoldToAimReadable()) {
            ci.cancel();
        }
    }

    @Inject(method = "onAimPress", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void minefenPneuma$guardAimMouse(InputEvent.MouseButton.Post event, CallbackInfo ci) {
        if (!minefenPneuma$isHoldToAimReadable()) {
            ci.cancel();
        }
    }

    /**
     * A controller press is reported as unhandled by returning false when the config is
     * unreadable.
     */
    @Inject(method = "onAimControllerPress", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void minefenPneuma$guardAimController(boolean isPress, CallbackInfoReturnable<Boolean> cir) {
        if (!minefenPneuma$isHoldToAimReadable()) {
            cir.setReturnValue(false);
        }
    }

    @Unique
    private static boolean minefenPneuma$isHoldToAimReadable() {
        try {
            // The field and method are cached only after a fully successful lookup. A null config
            // value is not cached and is looked up again on the next call.
            if (minefenPneuma$holdToAimField == null || minefenPneuma$getMethod == null) {
                Class<?> keyConfigClass = Class.forName("com.tacz.guns.config.client.KeyConfig");
                Field field = keyConfigClass.getField("HOLD_TO_AIM");
                Object configValue = field.get(null);
                if (configValue == null) {
                    return false;
                }
                Method get = configValue.getClass().getMethod("get");
                get.setAccessible(true);
                minefenPneuma$holdToAimField = field;
                minefenPneuma$getMethod = get;
            }

            Object configValue = minefenPneuma$holdToAimField.get(null);
            if (configValue == null) {
                return false;
            }
            Object value = minefenPneuma$getMethod.invoke(configValue);
            // Only the type is checked. A stored false still counts as readable.
            return value instanceof Boolean;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
