// Stand-in for Minecraft 1.20.1 net.minecraft.client.player.Input (SRG names): movement keys and the impulses made from them.
package net.minecraft.client.player;

import net.minecraft.world.phys.Vec2;

public class Input {
    public float f_108566_;
    public float f_108567_;
    public boolean f_108568_;
    public boolean f_108569_;
    public boolean f_108570_;
    public boolean f_108571_;
    public boolean f_108572_;
    public boolean f_108573_;

    public void m_214106_(boolean movingSlowly, float slowFactor) {
    }

    public Vec2 m_108575_() {
        return new Vec2(f_108566_, f_108567_);
    }
}
