// Stand-in for Minecraft 1.20.1 net.minecraft.world.effect.MobEffectInstance (SRG names): an effect with duration and amplifier.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private final int amplifier;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public MobEffect m_19544_() {
        return effect;
    }

    public int m_19557_() {
        return duration;
    }

    public int m_19564_() {
        return amplifier;
    }

    // Runs one tick of the effect; false once it has run out.
    public boolean m_19552_(LivingEntity entity, Runnable onExpiry) {
        // A duration of -1 counts as run out here; in Minecraft it means infinite.
        if (duration > 0) {
            if (effect.m_6584_(duration, amplifier)) effect.m_6742_(entity, amplifier);
            duration--;
        }
        if (duration <= 0) onExpiry.run();
        return duration > 0;
    }
}
