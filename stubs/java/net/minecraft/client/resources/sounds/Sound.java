// Stand-in for Minecraft 1.20.1 net.minecraft.client.resources.sounds.Sound (SRG names): one sounds.json entry: file, volume, weight, stream flag.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public class Sound {
    private final ResourceLocation f_119772_;
    private final float f_119773_;
    private final int f_119775_;
    private final boolean f_119777_;

    /**
     * Pitch is dropped here; Minecraft's Sound keeps it, with the entry type, preload flag and
     * attenuation distance.
     */
    public Sound(String location, float volume, float pitch, int weight, boolean stream) {
        f_119772_ = new ResourceLocation(location);
        f_119773_ = volume;
        f_119775_ = weight;
        f_119777_ = stream;
    }

    public ResourceLocation m_119787_() {
        return f_119772_;
    }

    public ResourceLocation m_119790_() {
        return new ResourceLocation(f_119772_.m_135827_(), "sounds/" + f_119772_.m_135815_() + ".ogg");
    }

    public float m_260993_() {
        return f_119773_;
    }

    public int m_7789_() {
        return f_119775_;
    }

    public boolean m_119797_() {
        return f_119777_;
    }
}
