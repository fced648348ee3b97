// Stand-in for Forge 47 net.minecraftforge.client.event.sound.SoundEvent: an event of the client sound engine.
package net.minecraftforge.client.event.sound;

import net.minecraftforge.eventbus.api.Event;

public class SoundEvent extends Event {
}
