/*
 * Defines a textured smoke particle whose timing, size and opacity come from one of five Style
 * presets. The Provider record holds a SpriteSet and a Style and builds one particle per spawn
 * request, passing the requested position and velocity through. The constructor seeds the
 * particle's fields from the preset, and each tick recomputes size, opacity and angle from how far
 * the particle is through its life.
 */
package com.minefen.scp5ktacz.client.fx;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

public final class Scp5kSmokeParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final Style style;

    private Scp5kSmokeParticle(ClientLevel world, double x, double y, double z,
                        double vx, double vy, double vz, SpriteSet sprites, Style style) {
        super(world, x, y, z, vx, vy, vz);
        this.sprites = sprites;
        this.style = style;
        this.f_107215_ = vx;
        this.f_107216_ = vy;
        this.f_107217_ = vz;
        this.f_107225_ = style.ticks + f_107223_.m_188503_(3);
        this.f_172258_ = 0.91F;
        this.f_107226_ = -0.012F;
        this.f_107219_ = false;
        this.f_107663_ = style.initialSize;
        this.f_107230_ = style.opacity;
        // The starting angle is scaled by 2π (6.2831855F), and f_107204_ is given the same value
        // so both begin equal; m_5989_ then adds 0.015 per tick to f_107231_.
        this.f_107231_ = f_107223_.m_188501_() * 6.2831855F;
        this.f_107204_ = this.f_107231_;
        this.f_107227_ = style == Style.SUPPRESSED ? 0.95F : 0.84F;
        this.f_107228_ = style == Style.SUPPRESSED ? 0.95F : 0.96F;
        this.f_107229_ = 1F;
        this.m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        if (!m_107276_()) {
            return;
        }
        // progress is the ratio of f_107224_ to f_107225_ bounded to 0..1, so the size moves from
        // initialSize toward finalSize as it rises and the opacity reaches zero at the end; for
        // PUFF at progress 0.5 the opacity is 0.38 × 0.5 × 0.875 ≈ 0.166.
        float progress = Mth.m_14036_((float) f_107224_ / (float) f_107225_, 0F, 1F);
        f_107663_ = Mth.m_14179_(progress, style.initialSize, style.finalSize);
        f_107230_ = style.opacity * (1F - progress) * (1F - progress * 0.25F);
        f_107231_ += 0.015F;
        m_108339_(sprites);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public int m_6355_(float partialTicks) {
        // The packed value 0xF000F0 is returned for every partial tick, so the smoke's light value
        // never depends on where it is.
        return 0xF000F0;
    }

    public record Provider(SpriteSet sprites, Style style) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle m_6966_(SimpleParticleType type,
                                ClientLevel world, double x, double y, double z,
                                double vx, double vy, double vz) {
            return new Scp5kSmokeParticle(world, x, y, z, vx, vy, vz, sprites, style);
        }
    }

    /** Lifetime in ticks, start size, end size and starting opacity of each smoke style. */
    public enum Style {
        PUFF(9, 0.07F, 0.26F, 0.38F),
        RING(7, 0.11F, 0.35F, 0.26F),
        HEAVY(11, 0.14F, 0.38F, 0.36F),
        SIDE(9, 0.11F, 0.28F, 0.36F),
        SUPPRESSED(11, 0.08F, 0.24F, 0.32F);

        final int ticks;
        final float initialSize;
        final float finalSize;
        final float opacity;

        Style(int ticks, float initialSize, float finalSize, float opacity) {
            this.ticks = ticks;
            this.initialSize = initialSize;
            this.finalSize = finalSize;
            this.opacity = opacity;
        }
    }
}
