/*
 * Replaces the main-menu music with a looping countdown track, driven from the end phase of each
 * client tick. Each tick decides whether the menu state and config allow it, takes over once, then
 * starts, watches and restarts a single countdown instance, pausing on tick counters between
 * attempts. All state is static and used only by the tick, except soundGeneration, which the
 * reload handler bumps so the next tick drops an instance from a replaced sound engine. Checks run
 * in order: leaving, takeover, reload, mute, pending stop, wait, current playback, fresh start.
 */
package com.minefen.scp5ktacz.client;

import com.minefen.scp5ktacz.MinefenScp5kTacz;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tacz_project_pneuma", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CountdownMenuMusicController {
    private static final ResourceLocation MENU =
            new ResourceLocation("minecraft", "music.menu");
    private static final ResourceLocation COUNTDOWN =
            new ResourceLocation("tacz_project_pneuma", "countdown");

    /**
     * Volatile because it is written from the sound-engine load event; observedGeneration starting
     * at -1 can make the first managed tick treat the engine as reloaded.
     */
    private static volatile int soundGeneration;
    private static int observedGeneration = -1;
    private static SoundInstance playing;
    private static SoundInstance stopping;
    private static int startGraceTicks;
    private static int retryTicks;
    private static int failedStarts;
    /** True while the countdown has taken over the main-menu music. */
    private static boolean managing;
    private static boolean missingSoundLogged;
    private static boolean playbackLogged;

    private CountdownMenuMusicController() {}

    static void onSoundEngineLoaded() {
        soundGeneration++;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        var minecraft = Minecraft.m_91087_();
        if (minecraft == null) {
            return;
        }

        var sounds = minecraft.m_91106_();
        // Only active while f_91073_ is null and the config flag is on.
        boolean menuEnabled = minecraft.f_91073_ == null
                && MenuMusicConfig.ENABLED.get();
        if (!menuEnabled) {
            if (managing) {
                stopCountdown(sounds);
                managing = false;
            }
            // Keeping the generation in sync while inactive stops an earlier reload from
            // triggering a second stop on return to the menu.
            observedGeneration = soundGeneration;
            return;
        }

        if (!managing) {
            // Takes over once: the menu track location is passed to the sound manager with the
            // music source, any leftover countdown is stopped, and a two-tick wait is set before
            // the first start.
            minecraft.m_91397_().m_120186_();
            sounds.m_120386_(MENU, SoundSource.MUSIC);
            stopCountdown(sounds);
            managing = true;
            retryTicks = 2;
            MinefenScp5kTacz.LOGGER.info("Countdown now owns main-menu music");
        }

        // A reload leaves the old instance tied to the previous engine, so it is dropped and a
        // start retried two ticks later.
        if (observedGeneration != soundGeneration) {
            observedGeneration = soundGeneration;
            stopCountdown(sounds);
            retryTicks = 2;
            MinefenScp5kTacz.LOGGER.info(
                    "Countdown noticed sound-engine reload {}",
                    observedGeneration
            );
        }

        // Muted when either the music or master level is at or below zero.
        boolean muted = minecraft.f_91066_.m_92147_(SoundSource.MUSIC) <= 0.0F
                || minecraft.f_91066_.m_92147_(SoundSource.MASTER) <= 0.0F;
        if (muted) {
            if (playing != null) {
                stopCountdown(sounds);
            }
            // Clearing the wait lets playback start on the first unmuted tick instead of after a
            // delay.
            retryTicks = 0;
            return;
        }

        // A new instance is held back while the manager still reports the stopped one, so the old
        // copy is not overlapped.
        if (stopping != null) {
            if (sounds.m_120403_(stopping)) {
                return;
            }
            stopping = null;
        }

        if (retryTicks > 0) {
            retryTicks--;
            return;
        }

        if (playing != null) {
            if (sounds.m_120403_(playing)) {
                if (!playbackLogged) {
                    MinefenScp5kTacz.LOGGER.info(
                            "Countdown playing sample {} on sound-engine generation {}",
                            playing.m_5891_() == null ? "unresolved" : playing.m_5891_().m_119787_(),
                            observedGeneration
                    );
                    playbackLogged = true;
                }
                failedStarts = 0;
                return;
            }

            // A fresh instance gets 20 ticks to become active before it counts as a failed start.
            if (startGraceTicks > 0) {
                startGraceTicks--;
                return;
            }

            // The warning fires only when the streak reaches exactly three, so it logs once per
            // streak while retries continue. Cycle: start, 20 grace ticks, failure, stop wait plus
            // two ticks, next start.
            failedStarts++;
            if (failedStarts == 3) {
                MinefenScp5kTacz.LOGGER.warn(
                        "Countdown could not start after three attempts on sound-engine generation {}",
                        observedGeneration
                );
            }
            stopCountdown(sounds);
            retryTicks = 2;
            return;
        }

        // If the event is not resolved yet, wait 20 ticks and try again; the warning logs once
        // until the event appears.
        if (sounds.m_120384_(COUNTDOWN) == null) {
            if (!missingSoundLogged) {
                MinefenScp5kTacz.LOGGER.warn("Countdown sound event is not loaded yet");
                missingSoundLogged = true;
            }
            retryTicks = 20;
            return;
        }
        missingSoundLogged = false;

        // Looping, unattenuated and relative, with volume and pitch 1.0, so the track plays at
        // full level regardless of listener position.
        playing = new SimpleSoundInstance(
                COUNTDOWN,
                SoundSource.MUSIC,
                1.0F,
                1.0F,
                SoundInstance.m_235150_(),
                true,
                0,
                SoundInstance.Attenuation.NONE,
                0.0,
                0.0,
                0.0,
                true
        );
        sounds.m_120367_(playing);
        startGraceTicks = 20;
        playbackLogged = false;
    }

    /**
     * Moving the instance into stopping makes the tick wait for it to end; the extra stop by
     * location also covers a countdown not tracked here.
     */
    private static void stopCountdown(SoundManager sounds) {
        if (playing != null) {
            sounds.m_120399_(playing);
            stopping = playing;
            playing = null;
        }
        sounds.m_120386_(COUNTDOWN, SoundSource.MUSIC);
        startGraceTicks = 0;
        playbackLogged = false;
    }
}
