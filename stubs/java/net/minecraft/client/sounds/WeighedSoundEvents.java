// Stand-in for Minecraft 1.20.1 net.minecraft.client.sounds.WeighedSoundEvents (SRG names): the sounds of one sound event, picked by weight.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.util.RandomSource;

public class WeighedSoundEvents {
    /**
     * Holds only Sounds; vanilla's list can also nest other sound events, which pick recursively.
     */
    private final List<Sound> f_120441_ = new ArrayList<>();

    public void m_120451_(Sound sound) {
        f_120441_.add(sound);
    }

    public Sound m_213718_(RandomSource random) {
        int total = 0;
        for (Sound sound : f_120441_) total += sound.m_7789_();
        if (total <= 0) return SoundManager.f_120344_;
        int pick = random.m_188503_(total);
        for (Sound sound : f_120441_) {
            pick -= sound.m_7789_();
            if (pick < 0) return sound;
        }
        return SoundManager.f_120344_;
    }
}
