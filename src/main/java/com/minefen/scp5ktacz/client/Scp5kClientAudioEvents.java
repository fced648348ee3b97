/*
 * Filters client sound playback at lowest priority, after other listeners. While no world is
 * loaded and the menu music option is on, every MUSIC-category sound except this mod's countdown
 * is dropped, and each distinct id is logged once. This mod's footstep and gear sounds play only
 * if the client option is on and a synced server snapshot enables them; all other sounds pass
 * untouched.
 */
package com.minefen.scp5ktacz.client;

import com.minefen.scp5ktacz.MinefenScp5kTacz;
import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tacz_project_pneuma", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class Scp5kClientAudioEvents {
    /**
     * Blocked ids are remembered so each track is logged once; the set only grows.
     */
    private static final Set<ResourceLocation> BLOCKED_MENU_MUSIC = new HashSet<>();
    private static final ResourceLocation COUNTDOWN =
            new ResourceLocation("tacz_project_pneuma", "countdown");

    private Scp5kClientAudioEvents() {
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlaySound(PlaySoundEvent event) {
        SoundInstance sound = event.getSound();
        if (sound == null) {
            return;
        }

        ResourceLocation soundId = sound.m_7904_();
        Minecraft client = Minecraft.m_91087_();

        // Keep only this pack's main-menu music; other music is blocked while no world is loaded.
        if (MenuMusicConfig.ENABLED.get()
                && client != null
                && client.f_91073_ == null
                && sound.m_8070_() == SoundSource.MUSIC
                && !COUNTDOWN.equals(soundId)) {
            // add returns false for an id that was already seen, which suppresses repeat log
            // lines.
            if (BLOCKED_MENU_MUSIC.add(soundId)) {
                MinefenScp5kTacz.LOGGER.info("Blocked other main-menu music {}", soundId);
            }
            // A null sound cancels playback.
            event.setSound(null);
            return;
        }

        if (!isScp5kFootstepSound(soundId)) {
            return;
        }

        // The server can disable these sounds for everyone; the client setting only lets
        // this listener opt out. Without a server snapshot the sounds stay muted.
        if (!Scp5kClientConfig.FOOTSTEPS_ENABLED.get()
                || !SyncedServerConfig.hasClientSnapshot()
                || !SyncedServerConfig.get(Scp5kCommonConfig.SCP5K_FOOTSTEPS_ENABLED)) {
            event.setSound(null);
        }
    }

    private static boolean isScp5kFootstepSound(final ResourceLocation soundId) {
        // Requires this mod's namespace plus one of the two prefixes, so scp5k_gear_x matches but
        // a path like footstep_x does not.
        if (!"tacz_project_pneuma".equals(soundId.m_135827_())) {
            return false;
        }
        String path = soundId.m_135815_();
        return path.startsWith("scp5k_footstep_") || path.startsWith("scp5k_gear_");
    }
}
