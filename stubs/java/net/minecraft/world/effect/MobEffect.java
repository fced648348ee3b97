// Stand-in for Minecraft 1.20.1 net.minecraft.world.effect.MobEffect (SRG names): a status effect and its per-tick action.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffect {
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Only regeneration does anything in this stub; in Minecraft, other effects such as poison
        // act too.
        if (this == MobEffects.f_19605_ && entity.m_21223_() < entity.m_21233_()) entity.m_5634_(1.0F);
    }

    public boolean m_6584_(int duration, int amplifier) {
        if (this == MobEffects.f_19605_) {
            int interval = 50 >> amplifier;
            return interval <= 0 || duration % interval == 0;
        }
        return false;
    }
}
