/*
 * Relays the sound-engine load event from the mod bus to the countdown controller, whose next tick
 * then discards its current countdown instance and restarts playback.
 */
package com.minefen.scp5ktacz.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.sound.SoundEngineLoadEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tacz_project_pneuma", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class CountdownMenuMusicReloadEvents {
    private CountdownMenuMusicReloadEvents() {}

    @SubscribeEvent
    public static void onSoundEngineLoad(SoundEngineLoadEvent event) {
        CountdownMenuMusicController.onSoundEngineLoaded();
    }
}
