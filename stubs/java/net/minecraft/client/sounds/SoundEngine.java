// Stand-in for Minecraft 1.20.1 net.minecraft.client.sounds.SoundEngine (SRG names, with Forge's sound events): the playing instances, each reading its decoded stream a tick's worth at a time.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import javax.sound.sampled.AudioFormat;
import net.minecraft.client.Options;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.client.event.sound.SoundEngineLoadEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoader;

public class SoundEngine {
    private final SoundManager f_120217_;
    private final Options f_120220_;
    private SoundBufferLibrary f_120224_;
    private final Map<SoundInstance, Channel> f_120226_ = new LinkedHashMap<>();
    private final List<TickableSoundInstance> f_120228_ = new ArrayList<>();

    public SoundEngine(SoundManager manager, Options options) {
        f_120217_ = manager;
        f_120220_ = options;
    }

    public void m_120239_(ResourceProvider resources) {
        m_120304_();
        f_120224_ = new SoundBufferLibrary(resources);
        ModLoader.get().postEvent(new SoundEngineLoadEvent(this));
    }

    public void m_120312_(SoundInstance instance) {
        if (f_120224_ == null) return;
        PlaySoundEvent event = new PlaySoundEvent(this, instance);
        MinecraftForge.EVENT_BUS.post(event);
        SoundInstance sound = event.getSound();
        if (sound == null || sound.m_6775_(f_120217_) == null) return;
        Sound file = sound.m_5891_();
        if (file == SoundManager.f_120344_) return;
        SoundSource source = sound.m_8070_();
        float volume = sound.m_7769_() * f_120220_.m_92147_(SoundSource.MASTER) * (source == SoundSource.MASTER ? 1.0F : f_120220_.m_92147_(source));
        // A zero volume always drops the sound here; Minecraft still starts it when the instance
        // can start silent.
        if (volume <= 0.0F) return;
        boolean looping = sound.m_7775_();
        // Sounds not marked for streaming are streamed from their file too; Minecraft loads them
        // into a cached static buffer.
        f_120226_.put(sound, new Channel(file.m_119797_() ? sound.getStream(f_120224_, file, looping) : f_120224_.m_120204_(file.m_119790_(), looping)));
        if (sound instanceof TickableSoundInstance tickable) f_120228_.add(tickable);
    }

    public void m_120302_(boolean paused) {
        if (paused) return;
        for (TickableSoundInstance sound : List.copyOf(f_120228_)) {
            sound.m_7788_();
            if (sound.m_7801_()) m_120274_(sound);
        }
        for (Map.Entry<SoundInstance, Channel> entry : List.copyOf(f_120226_.entrySet())) {
            if (!entry.getValue().advance()) m_120274_(entry.getKey());
        }
    }

    public boolean m_120305_(SoundInstance sound) {
        return f_120226_.containsKey(sound);
    }

    public void m_120274_(SoundInstance sound) {
        Channel channel = f_120226_.remove(sound);
        f_120228_.remove(sound);
        if (channel != null) channel.release();
    }

    public void m_120299_(ResourceLocation id, SoundSource source) {
        for (SoundInstance sound : List.copyOf(f_120226_.keySet())) {
            if ((source == null || sound.m_8070_() == source) && (id == null || id.equals(sound.m_7904_()))) m_120274_(sound);
        }
    }

    public void m_120304_() {
        for (SoundInstance sound : List.copyOf(f_120226_.keySet())) m_120274_(sound);
    }

    // a playing sound's stream; each tick it reads what 1/20 s of playback consumes
    private static final class Channel {
        private final CompletableFuture<AudioStream> stream;
        private int perTick;

        Channel(CompletableFuture<AudioStream> stream) {
            this.stream = stream;
        }

        // false once the stream failed or ran out
        boolean advance() {
            if (!stream.isDone()) return true;
            if (stream.isCompletedExceptionally()) return false;
            AudioStream audio = stream.join();
            try {
                if (perTick == 0) {
                    AudioFormat format = audio.m_6206_();
                    perTick = Math.max(1, (int) (format.getSampleRate() / 20.0F) * format.getFrameSize());
                }
                // The data read is dropped, so nothing is heard; Minecraft hands decoded buffers
                // to OpenAL sources instead.
                ByteBuffer data = audio.m_7118_(perTick);
                return data != null && data.hasRemaining();
            } catch (IOException e) {
                return false;
            }
        }

        void release() {
            stream.thenAccept(audio -> {
                try {
                    audio.close();
                } catch (IOException ignored) {
                }
            });
        }
    }
}
