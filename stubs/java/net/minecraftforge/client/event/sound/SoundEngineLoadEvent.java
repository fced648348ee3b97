// Stand-in for Forge 47 net.minecraftforge.client.event.sound.SoundEngineLoadEvent: the sound engine has (re)loaded.
package net.minecraftforge.client.event.sound;

import net.minecraft.client.sounds.SoundEngine;

public class SoundEngineLoadEvent extends SoundEvent {
    /**
     * The engine argument is dropped here; Forge keeps it for getEngine.
     */
    public SoundEngineLoadEvent(SoundEngine engine) {
    }
}
