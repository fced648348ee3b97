/*
 * Plays Minecraft's UI button click through the client sound manager, gated by the player's
 * terminal preferences, so every terminal page shares one click sound and one volume setting.
 */
package com.minefen.scp5ktacz.tablet.client.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/** Terminal interface sounds. */
public final class TerminalSounds {
    private static final SoundEvent CLICK = SoundEvent.m_262824_(new ResourceLocation("minecraft", "ui.button.click"));

    private TerminalSounds() {}

    /** A UI click at the preferred volume, when click sounds are on. */
    public static void click() {
        TerminalPreferences prefs = TerminalPreferences.get();
        // Preferences are read on every click, so a change applies at once. A volume of zero or
        // below skips the sound rather than playing it silently. Pitch stays fixed at 1.0, and
        // only the volume follows the preference.
        if (prefs.clickSounds && prefs.clickVolume > 0.0F) {
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(CLICK, 1.0F, prefs.clickVolume));
        }
    }
}
