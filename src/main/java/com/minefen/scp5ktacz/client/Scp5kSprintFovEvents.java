/*
 * Replaces the FOV modifier with one that widens the view by a configured number of degrees when
 * every listed condition holds; otherwise the event is left unchanged.
 */
package com.minefen.scp5ktacz.client;

import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;
import com.tacz.guns.api.item.gun.AbstractGunItem;
import com.tacz.guns.config.client.RenderConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Applies the configured extra FOV while sprinting in first person with a gun in the main hand.
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "tacz_project_pneuma")
public final class Scp5kSprintFovEvents {
    private Scp5kSprintFovEvents() {
    }

    /**
     * LOWEST priority runs this listener after the others on the Forge bus, so the value it sets
     * is the one left in the event. It acts only when both synced flags are on and
     * RenderConfig.DISABLE_MOVEMENT_ATTRIBUTE_FOV is true.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onComputeFovModifier(ComputeFovModifierEvent event) {
        if (!enabled(Scp5kCommonConfig.SCP5K_MOVEMENT_ENABLED)
                || !enabled(Scp5kCommonConfig.SPRINT_FOV_ENABLED)
                || !RenderConfig.DISABLE_MOVEMENT_ATTRIBUTE_FOV.get()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (!(event.getPlayer() instanceof LocalPlayer player)
                || player != minecraft.f_91074_
                || !minecraft.f_91066_.m_92176_().m_90612_()
                || !player.m_20142_()
                || player.m_150110_().f_35935_
                || player.m_20159_()
                || !(player.m_21205_().m_41720_() instanceof AbstractGunItem)) {
            return;
        }

        // A zero or negative value would divide by zero or flip the modifier's sign, so the event
        // is left alone.
        int configuredFov = minecraft.f_91066_.m_231837_().m_231551_();
        if (configuredFov <= 0) {
            return;
        }
        // The modifier is a ratio to the configured value: 10 extra degrees at 70 gives 1 + 10/70
        // ≈ 1.143, about 80 degrees.
        double degrees = SyncedServerConfig.get(Scp5kCommonConfig.SPRINT_FOV_EXTRA_DEGREES);
        event.setNewFovModifier((float) (1.0 + (degrees / configuredFov)));
    }

    /**
     * Both flags are read through SyncedServerConfig.get, the same path as the extra-degrees
     * value.
     */
    private static boolean enabled(ForgeConfigSpec.BooleanValue value) {
        return SyncedServerConfig.get(value);
    }
}
