// Stand-in for Minecraft 1.20.1 net.minecraft.network.protocol.game.ClientboundSoundPacket (SRG names): a sound played at a
// position (coordinates kept at the wire's 1/8 block precision).
package net.minecraft.network.protocol.game;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class ClientboundSoundPacket implements Packet<ClientGamePacketListener> {
    private final Holder<SoundEvent> sound;
    private final SoundSource source;
    private final int x, y, z;
    /**
     * Has no seed, unlike Minecraft's packet, which also carries a long seed.
     */
    private final float volume, pitch;

    public ClientboundSoundPacket(Holder<SoundEvent> sound, SoundSource source, double x, double y, double z, float volume, float pitch) {
        this.sound = sound; this.source = source;
        this.x = (int) (x * 8.0); this.y = (int) (y * 8.0); this.z = (int) (z * 8.0);
        this.volume = volume; this.pitch = pitch;
    }

    public Holder<SoundEvent> m_263229_() { return sound; }
    public SoundSource m_132069_() { return source; }
    public double m_132070_() { return x / 8.0F; }
    public double m_132071_() { return y / 8.0F; }
    public double m_132072_() { return z / 8.0F; }
    public float m_132073_() { return volume; }
    public float m_132074_() { return pitch; }
    @Override public void m_5797_(ClientGamePacketListener listener) { listener.m_5544_(this); }
}
