// Stand-in for Minecraft 1.20.1 net.minecraft.client.particle.Particle (SRG names): position, motion, age, colour; ticked by the ParticleEngine.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

/**
 * Moves by its motion each tick, with gravity and friction, until its lifetime runs out; unlike
 * the game, it keeps no previous position, size or on-ground slowdown, and reads light without
 * checking that the chunk is loaded.
 */
public abstract class Particle {
    protected final ClientLevel f_107208_;
    protected double f_107212_;
    protected double f_107213_;
    protected double f_107214_;
    protected double f_107215_;
    protected double f_107216_;
    protected double f_107217_;
    protected boolean f_107219_ = true;
    protected boolean f_107220_;
    protected final RandomSource f_107223_ = RandomSource.m_216327_();
    protected int f_107224_;
    protected int f_107225_;
    protected float f_107226_;
    protected float f_107227_ = 1.0F;
    protected float f_107228_ = 1.0F;
    protected float f_107229_ = 1.0F;
    protected float f_107230_ = 1.0F;
    protected float f_107231_;
    protected float f_107204_;
    protected float f_172258_ = 0.98F;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.f_107208_ = level;
        this.f_107212_ = x;
        this.f_107213_ = y;
        this.f_107214_ = z;
        this.f_107225_ = (int) (4.0F / (f_107223_.m_188501_() * 0.9F + 0.1F));
    }

    public Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        // A random spread around the given motion, as in the game.
        double dx = xd + (Math.random() * 2.0 - 1.0) * 0.4;
        double dy = yd + (Math.random() * 2.0 - 1.0) * 0.4;
        double dz = zd + (Math.random() * 2.0 - 1.0) * 0.4;
        double speed = (Math.random() + Math.random() + 1.0) * 0.15;
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        this.f_107215_ = dx / length * speed * 0.4;
        this.f_107216_ = dy / length * speed * 0.4 + 0.1;
        this.f_107217_ = dz / length * speed * 0.4;
    }

    public void m_107253_(float red, float green, float blue) {
        this.f_107227_ = red;
        this.f_107228_ = green;
        this.f_107229_ = blue;
    }

    public void m_5989_() {
        if (f_107224_++ >= f_107225_) {
            m_107274_();
            return;
        }
        f_107216_ -= 0.04 * f_107226_;
        m_6257_(f_107215_, f_107216_, f_107217_);
        f_107215_ *= f_172258_;
        f_107216_ *= f_172258_;
        f_107217_ *= f_172258_;
    }

    public abstract ParticleRenderType m_7556_();

    public void m_107274_() {
        f_107220_ = true;
    }

    public boolean m_107276_() {
        return !f_107220_;
    }

    // Moves freely: the stand-in level has no block collision shapes for particles.
    public void m_6257_(double dx, double dy, double dz) {
        f_107212_ += dx;
        f_107213_ += dy;
        f_107214_ += dz;
    }

    public int m_6355_(float partialTick) {
        BlockPos pos = BlockPos.m_274561_(f_107212_, f_107213_, f_107214_);
        return LevelRenderer.m_109541_(f_107208_, pos);
    }
}
