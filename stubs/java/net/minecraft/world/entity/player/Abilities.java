// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.player.Abilities (SRG names): flying and creative building flags.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35935_;
    public boolean f_35937_;
    private float f_35940_ = 0.1F;

    public float m_35947_() {
        return f_35940_;
    }
}
