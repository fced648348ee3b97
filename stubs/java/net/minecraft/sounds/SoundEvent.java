// Stand-in for Minecraft 1.20.1 net.minecraft.sounds.SoundEvent (SRG names): a sound id; its hearing range grows with volume.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) { this.location = location; }

    public static SoundEvent m_262824_(ResourceLocation location) { return new SoundEvent(location); }

    public ResourceLocation m_11660_() { return location; }
    // Hearing distance of a variable-range sound played at the given volume
    public float m_215668_(float volume) { return volume > 1.0F ? 16.0F * volume : 16.0F; }

    @Override public String toString() { return "SoundEvent[" + location + "]"; }
}
