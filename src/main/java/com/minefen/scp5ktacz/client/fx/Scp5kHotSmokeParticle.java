/*
 * Client particle for muzzle smoke, with two tunings chosen by a hot flag. The constructor rolls
 * each particle's size, lifetime, opacity and spin once. m_5989_ then eases the size from
 * initialSize to finalSize and fades the opacity on each tick. The hot variant takes its end size
 * from the synced server value HOT_SMOKE_TRAIL_LENGTH and falls back to 0.42 when that value is
 * null. Provider carries the sprite set and the flag, so one class serves both registrations.
 */
package com.minefen.scp5ktacz.client.fx;

import com.minefen.scp5ktacz.config.Scp5kWeaponMotionConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

public final class Scp5kHotSmokeParticle extends TextureSheetParticle {
    /**
     * Kept so that each tick can call m_108339_ again as the particle ages.
     */
    private final SpriteSet sprites;

    private final float initialSize;
    private final float finalSize;
    private final float baseOpacity;
    private final float spin;

    private Scp5kHotSmokeParticle(ClientLevel level, double x, double y, double z,
            double xSpeed, double ySpeed, double zSpeed, SpriteSet sprites, boolean hot) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
        this.sprites = sprites;
        this.f_107215_ = xSpeed;
        this.f_107216_ = ySpeed;
        this.f_107217_ = zSpeed;
        this.f_107219_ = false;
        this.f_107226_ = hot ? -0.0035F : -0.0020F;
        this.f_172258_ = hot ? 0.94F : 0.90F;
        // Hot smoke gets 19 plus m_188503_(5), and other smoke gets 10 plus the same roll; m_5989_
        // divides by this value to get progress.
        this.f_107225_ = (hot ? 19 : 10) + this.f_107223_.m_188503_(5);
        this.initialSize = hot ? 0.055F + this.f_107223_.m_188501_() * 0.020F : 0.065F + this.f_107223_.m_188501_() * 0.025F;
        Double trailLength = SyncedServerConfig.get(Scp5kWeaponMotionConfig.HOT_SMOKE_TRAIL_LENGTH);
        // For hot smoke, a trail length of 0.5 gives 0.5 * 0.43 = 0.215, which is passed to
        // Mth.m_14036_ with 0.11 and 0.31; a null config value gives 0.42 * 0.43 = 0.1806 instead.
        this.finalSize = hot ? Mth.m_14036_((trailLength == null ? 0.42F : trailLength.floatValue()) * 0.43F, 0.11F, 0.31F) : 0.19F + this.f_107223_.m_188501_() * 0.04F;
        this.baseOpacity = hot ? 0.38F + this.f_107223_.m_188501_() * 0.08F : 0.48F + this.f_107223_.m_188501_() * 0.09F;
        this.spin = (this.f_107223_.m_188501_() - 0.5F) * 0.016F;
        this.f_107231_ = this.f_107223_.m_188501_() * ((float) Math.PI * 2F);
        this.f_107204_ = this.f_107231_;
        this.f_107227_ = 1.0F;
        this.f_107228_ = 1.0F;
        this.f_107229_ = 1.0F;
        this.f_107663_ = this.initialSize;
        // Starts at 60% of baseOpacity; the first tick overwrites this value.
        this.f_107230_ = this.baseOpacity * 0.6F;
        this.m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        if (!this.m_107276_()) return;
        // Progress is f_107224_ over f_107225_ with bounds 0 and 1, so 6 of 20 gives 0.3.
        float progress = Mth.m_14036_((float) this.f_107224_ / (float) this.f_107225_, 0.0F, 1.0F);
        this.f_107663_ = Mth.m_14179_(progress, this.initialSize, this.finalSize);
        // fadeIn is 0.5 when f_107224_ is 0 and 1.0 from 1 onward. The last factor on the next
        // line lowers opacity to 60% of base by the end, so a base of 0.4 at progress 0.5 gives
        // 0.4 * 1 * 0.8 = 0.32.
        float fadeIn = Math.min(1.0F, (this.f_107224_ + 1.0F) * 0.50F);
        this.f_107230_ = this.baseOpacity * fadeIn * (1.0F - progress * 0.40F);
        this.f_107231_ += this.spin;
        this.m_108339_(this.sprites);
    }

    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public int m_6355_(float partialTicks) {
        return 0xF000F0;
    }

    public record Provider(SpriteSet sprites, boolean hot) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                double xSpeed, double ySpeed, double zSpeed) {
            return new Scp5kHotSmokeParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites, hot);
        }
    }
}
