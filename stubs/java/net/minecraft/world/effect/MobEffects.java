// Stand-in for Minecraft 1.20.1 net.minecraft.world.effect.MobEffects (SRG names): the vanilla effects in use.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect f_19605_ = new MobEffect(); // regeneration
    public static final MobEffect f_19606_ = new MobEffect(); // resistance
}
