// Stand-in for Minecraft 1.20.1 net.minecraft.client.sounds.MusicManager (SRG names): plays the menu music while no level is loaded, and stops it on request.
package net.minecraft.client.sounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public class MusicManager {
    private static final ResourceLocation MENU = new ResourceLocation("minecraft", "music.menu");
    private final Minecraft f_120177_;
    private SoundInstance f_120178_;
    private int f_120179_ = 100;

    public MusicManager(Minecraft minecraft) {
        f_120177_ = minecraft;
    }

    public void m_120183_() {
        if (f_120178_ != null && !f_120177_.m_91106_().m_120403_(f_120178_)) {
            f_120178_ = null;
            f_120179_ = 20;
        }
        // Only menu music, and only with no level loaded, unlike Minecraft, which picks music for
        // the current situation and waits a random delay from its range.
        if (f_120178_ == null && f_120177_.f_91073_ == null && f_120179_-- <= 0) {
            f_120178_ = new SimpleSoundInstance(MENU, SoundSource.MUSIC, 1.0F, 1.0F, SoundInstance.m_235150_(), false, 0,
                    SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0, true);
            f_120177_.m_91106_().m_120367_(f_120178_);
        }
    }

    public void m_120186_() {
        if (f_120178_ != null) {
            f_120177_.m_91106_().m_120399_(f_120178_);
            f_120178_ = null;
        }
        f_120179_ += 100;
    }
}
