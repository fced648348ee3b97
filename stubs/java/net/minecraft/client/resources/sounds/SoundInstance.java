// Stand-in for Minecraft 1.20.1 net.minecraft.client.resources.sounds.SoundInstance (SRG names, with Forge's getStream): what a playing sound tells the engine.
package net.minecraft.client.resources.sounds;

import java.util.concurrent.CompletableFuture;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    ResourceLocation m_7904_();

    WeighedSoundEvents m_6775_(SoundManager manager);

    Sound m_5891_();

    SoundSource m_8070_();

    boolean m_7775_();

    float m_7769_();

    static RandomSource m_235150_() {
        return RandomSource.m_216327_();
    }

    default CompletableFuture<AudioStream> getStream(SoundBufferLibrary soundBuffers, Sound sound, boolean looping) {
        return soundBuffers.m_120204_(sound.m_119790_(), looping);
    }

    enum Attenuation {
        NONE,
        LINEAR
    }
}
