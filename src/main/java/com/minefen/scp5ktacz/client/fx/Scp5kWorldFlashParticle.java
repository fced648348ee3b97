/*
 * Defines a stationary flash particle with a fixed short life; the Provider ignores the requested
 * velocity and builds each particle with a sprite range and base size chosen by its suppressed
 * setting. Each tick the size grows from that base and the opacity fades to zero.
 */
package com.minefen.scp5ktacz.client.fx;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/** A short-lived, stationary muzzle flash particle placed in world space. */
public final class Scp5kWorldFlashParticle extends TextureSheetParticle {
    /**
     * Kept separately so growth is computed from the base each tick instead of compounding on the
     * current size.
     */
    private final float initialSize;

    private Scp5kWorldFlashParticle(ClientLevel world, double x, double y, double z,
                                    SpriteSet sprites, boolean suppressed) {
        super(world, x, y, z);
        this.f_107215_ = 0D;
        this.f_107216_ = 0D;
        this.f_107217_ = 0D;
        this.f_107219_ = false;
        // Six ticks: full opacity for the first two, then fading out over the remaining four.
        this.f_107225_ = 6;
        this.initialSize = suppressed ? 0.32F : 0.58F;
        this.f_107663_ = initialSize;
        this.f_107230_ = 1F;
        this.m_108337_(sprites.m_5819_(suppressed ? 4 : 2, suppressed ? 7 : 3));
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        if (!m_107276_()) {
            return;
        }
        // Growth is linear at 24% of the base per tick: an unsuppressed flash at f_107224_ 5
        // measures 0.58 × 2.2 = 1.276.
        f_107663_ = initialSize * (1F + f_107224_ * 0.24F);
        // Opacity falls linearly over f_107225_ − 2 = 4 ticks: f_107224_ 3 gives 0.75, 4 gives 0.5
        // and 6 gives 0, and Math.max keeps it from going negative.
        f_107230_ = f_107224_ < 2 ? 1F : Math.max(0F, 1F - (float) (f_107224_ - 2) / (f_107225_ - 2));
    }

    @Override
    public int m_6355_(float partialTicks) {
        return 0xF000F0;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    public record Provider(SpriteSet sprites, boolean suppressed)
            implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle m_6966_(SimpleParticleType type,
                                ClientLevel world,
                                double x, double y, double z,
                                double vx, double vy, double vz) {
            return new Scp5kWorldFlashParticle(world, x, y, z, sprites, suppressed);
        }
    }
}
