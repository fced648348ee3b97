// Stand-in for Minecraft 1.20.1 net.minecraft.client.resources.sounds.AbstractSoundInstance (SRG names): the fields of a sound instance and its resolution to a Sound.
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected Sound f_119570_;
    protected final SoundSource f_119571_;
    protected final ResourceLocation f_119572_;
    protected float f_119573_ = 1.0F;
    protected double f_119575_;
    protected double f_119576_;
    protected double f_119577_;
    protected boolean f_119578_;
    protected RandomSource f_235065_;

    protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) {
        f_119572_ = location;
        f_119571_ = source;
        f_235065_ = random;
    }

    @Override
    public ResourceLocation m_7904_() {
        return f_119572_;
    }

    @Override
    public WeighedSoundEvents m_6775_(SoundManager manager) {
        WeighedSoundEvents events = manager.m_120384_(f_119572_);
        f_119570_ = events == null ? SoundManager.f_120344_ : events.m_213718_(f_235065_);
        return events;
    }

    @Override
    public Sound m_5891_() {
        return f_119570_;
    }

    @Override
    public SoundSource m_8070_() {
        return f_119571_;
    }

    @Override
    public boolean m_7775_() {
        return f_119578_;
    }

    @Override
    public float m_7769_() {
        // An unresolved sound counts as volume 1 here; Minecraft multiplies by the resolved
        // sound's volume sampled with the random source, with no such fallback.
        return f_119573_ * (f_119570_ == null ? 1.0F : f_119570_.m_260993_());
    }
}
