// Stand-in for Forge 47 net.minecraftforge.client.event.sound.PlaySoundEvent: a sound is about to play; listeners may replace or drop it.
package net.minecraftforge.client.event.sound;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEngine;

public class PlaySoundEvent extends SoundEvent {
    private SoundInstance sound;

    /**
     * The engine is not kept here, whereas Forge's event stores it for getEngine.
     */
    public PlaySoundEvent(SoundEngine engine, SoundInstance sound) {
        this.sound = sound;
    }

    /** The sound to play; null plays nothing. */
    public SoundInstance getSound() {
        return sound;
    }

    public void setSound(SoundInstance newSound) {
        sound = newSound;
    }
}
