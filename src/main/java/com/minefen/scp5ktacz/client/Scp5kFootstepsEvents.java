package com.minefen.scp5ktacz.client;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forge-bus event hooks for footstep sounds.
 */
@Mod.EventBusSubscriber(modid = "tacz_project_pneuma", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Scp5kFootstepsEvents {

    private Scp5kFootstepsEvents() {}

    /**
     * Plays the landing sound when a player lands after a fall.
     */
    @SubscribeEvent
    public static void onPlayerLanding(LivingFallEvent event) {
        // LivingFallEvent fires for every living entity, so only players get a landing sound. The
        // raw fall distance is passed on.
        if (event.getEntity() instanceof Player player) {
            Scp5kFootsteps.playLanding(player, event.getDistance());
        }
    }
}
