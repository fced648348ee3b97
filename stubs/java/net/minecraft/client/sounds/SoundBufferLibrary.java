// Stand-in for Minecraft 1.20.1 net.minecraft.client.sounds.SoundBufferLibrary (SRG names): opens sound files from the resources as decoded streams.
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.OggAudioStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class SoundBufferLibrary {
    private final ResourceProvider f_120189_;

    public SoundBufferLibrary(ResourceProvider resources) {
        f_120189_ = resources;
    }

    public CompletableFuture<AudioStream> m_120204_(ResourceLocation path, boolean looping) {
        try {
            // The file is opened on the calling thread here; Minecraft opens the stream on a
            // background executor.
            InputStream in = f_120189_.m_215595_(path);
            return CompletableFuture.completedFuture(looping ? new LoopingAudioStream(OggAudioStream::new, in) : new OggAudioStream(in));
        } catch (IOException e) {
            return CompletableFuture.failedFuture(e);
        }
    }
}
