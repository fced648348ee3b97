// Stand-in for Forge 47 net.minecraftforge.client.event.sound.SoundEvent: an event of the client sound engine.
package net.minecraftforge.client.event.sound;

import net.minecraft.client.sounds.SoundEngine;
import net.minecraftforge.eventbus.api.Event;

public class SoundEvent extends Event {
    private final SoundEngine engine;

    public SoundEvent(SoundEngine engine) {
        this.engine = engine;
    }

    public SoundEngine getEngine() {
        return engine;
    }
}
