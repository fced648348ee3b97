/*
 * Handles a zoom key press while the local player aims a variable scope by sending a planned
 * number of zoom messages to the server. handleZoomKeyPress checks the feature flag, the client,
 * player and level, then the scope state and the switch plan from VariableZoomOpticResolver, and
 * caps the packet count. sendZoomPackets depends on resolveReflection, which looks up the channel
 * field, message constructor and send method once, caches them in static fields, and latches a
 * flag after a failed lookup.
 */
package com.minefen.scp5ktacz.client.variablezoom;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;

/**
 * Client-side helper that switches the zoom view of a variable scope by
 * sending TACZ's player zoom message to the server through reflection.
 */
public final class VariableZoomViewSwitch {
    /**
     * Cached reflective handles, set by resolveReflection and reused on later presses; the fast
     * path needs all three to be non-null.
     */
    private static Field channelField;
    private static Constructor<?> zoomMessageConstructor;
    private static Method sendToServerMethod;
    /**
     * Once a lookup throws, this stays true, so no lookup is retried and every later send returns
     * false.
     */
    private static boolean reflectionUnavailable;

    private VariableZoomViewSwitch() {
    }

    /**
     * Returns true if the zoom key press was handled for an actively aimed
     * variable scope.
     */
    public static boolean handleZoomKeyPress() {
        // A false result means the press was not handled here.
        if (!VariableZoomController.isVariableScopeWheelZoomEnabled()) {
            return false;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.f_91074_ == null || minecraft.f_91073_ == null
                || minecraft.f_91074_.m_5833_()) {
            return false;
        }

        VariableZoomOpticResolver.ScopeZoomState state =
                VariableZoomOpticResolver.getLocalScopeState(minecraft, minecraft.m_91296_());
        if (state == null || !state.activelyAiming()) {
            return false;
        }

        VariableZoomOpticResolver.ZoomViewSwitchPlan plan =
                VariableZoomOpticResolver.getZoomViewSwitchPlan(minecraft);
        if (plan == null) {
            return false;
        }

        // Send at most 32 zoom packets for one key press.
        int packetCount = Math.max(0, Math.min(plan.packetCount(), 32));
        // A plan needing no packets still reports the press as handled.
        if (packetCount == 0) {
            return true;
        }

        return sendZoomPackets(packetCount);
    }

    private static boolean sendZoomPackets(int packetCount) {
        if (!resolveReflection()) {
            return false;
        }

        boolean sent = false;
        try {
            // The channel is read again on each send because the static field can hold null.
            Object channel = channelField.get(null);
            if (channel == null) {
                return false;
            }

            for (int i = 0; i < packetCount; i++) {
                Object packet = zoomMessageConstructor.newInstance();
                // Set before the send call, so the result is true as soon as one message has been
                // built, even if that send then throws.
                sent = true;
                sendToServerMethod.invoke(channel, packet);
            }
        } catch (Throwable ignored) {
            // Reflection failures skip the remaining packets.
        }
        return sent;
    }

    private static boolean resolveReflection() {
        if (reflectionUnavailable) {
            return false;
        }
        // Fast path once every handle is cached.
        if (channelField != null && zoomMessageConstructor != null && sendToServerMethod != null) {
            return true;
        }

        try {
            Class<?> networkHandlerClass = Class.forName("com.tacz.guns.network.NetworkHandler");
            Class<?> messageClass = Class.forName("com.tacz.guns.network.message.ClientMessagePlayerZoom");

            channelField = networkHandlerClass.getField("CHANNEL");
            channelField.setAccessible(true);
            Object channel = channelField.get(null);
            // A null channel returns false without setting the failure flag, so the next press
            // repeats the lookups.
            if (channel == null) {
                return false;
            }

            zoomMessageConstructor = messageClass.getConstructor();
            zoomMessageConstructor.setAccessible(true);

            // Looked up on the channel's runtime class with a single Object parameter.
            sendToServerMethod = channel.getClass().getMethod("sendToServer", Object.class);
            sendToServerMethod.setAccessible(true);
            return true;
        } catch (Throwable ignored) {
            reflectionUnavailable = true;
            return false;
        }
    }
}
