/*
 * Implements the flare particle types: Factory registers a Provider for each of the five particle
 * types, and each Provider builds a SignalFlareParticle tagged with its style. The constructor
 * draws a random lifetime, start and end size, spin and starting rotation from per-style ranges,
 * and fixes colour and start opacity. Each tick then interpolates size and fades opacity by the
 * fraction of lifetime elapsed.
 */
package com.minefen.scp5ktacz.client.flare;

import com.minefen.scp5ktacz.flare.SignalFlareParticles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Full-bright flare particles in five styles: core, halo, spark, trail and smoke,
 * each with its own lifetime, size curve, opacity and colour.
 */
public final class SignalFlareParticle extends TextureSheetParticle {
    private enum Style {
        CORE, HALO, SPARK, TRAIL, SMOKE
    }

    private final SpriteSet sprites;
    private final Style style;
    /**
     * Size and opacity endpoints are fixed at creation, and the tick update interpolates between
     * them.
     */
    private final float startSize;
    private final float endSize;
    private final float startAlpha;
    /**
     * Per-tick change of f_107231_, random within ±0.006 for smoke and ±0.025 for the other
     * styles.
     */
    private final float spin;

    private SignalFlareParticle(ClientLevel level, double x, double y, double z,
                                  double vx, double vy, double vz, SpriteSet sprites, Style style) {
        super(level, x, y, z);
        this.sprites = sprites;
        this.style = style;
        // Initial velocity is taken as given; the emitters pass in part of the flare's own motion.
        f_107215_ = vx;
        f_107216_ = vy;
        f_107217_ = vz;
        f_107219_ = false;
        // Smoke keeps more of its speed each tick (0.94) than the other styles (0.88), so it
        // drifts further.
        f_172258_ = style == Style.SMOKE ? 0.94f : 0.88f;
        // Only sparks get a positive f_107226_, smoke a small negative one, and the other styles
        // 0.
        f_107226_ = style == Style.SPARK ? 0.045f : style == Style.SMOKE ? -0.002f : 0f;
        // Lifetime in ticks is a base plus a random bonus: core 3–5, halo 5–7, spark 9–17, trail
        // 7–10, smoke 26–38.
        f_107225_ = switch (style) {
            case CORE -> 3 + f_107223_.m_188503_(3);
            case HALO -> 5 + f_107223_.m_188503_(3);
            case SPARK -> 9 + f_107223_.m_188503_(9);
            case TRAIL -> 7 + f_107223_.m_188503_(4);
            case SMOKE -> 26 + f_107223_.m_188503_(13);
        };
        startSize = switch (style) {
            case CORE -> 0.055f + f_107223_.m_188501_() * 0.018f;
            case HALO -> 0.160f + f_107223_.m_188501_() * 0.040f;
            case SPARK -> 0.026f + f_107223_.m_188501_() * 0.014f;
            case TRAIL -> 0.065f + f_107223_.m_188501_() * 0.025f;
            case SMOKE -> 0.060f + f_107223_.m_188501_() * 0.025f;
        };
        // Core and spark shrink, halo and trail grow slightly, and smoke grows to an independent
        // 0.23–0.32 whatever its start size.
        endSize = switch (style) {
            case CORE -> startSize * 0.30f;
            case HALO -> startSize * 1.15f;
            case SPARK -> startSize * 0.25f;
            case TRAIL -> startSize * 1.20f;
            case SMOKE -> 0.230f + f_107223_.m_188501_() * 0.090f;
        };
        startAlpha = switch (style) {
            case CORE -> 0.96f;
            case HALO -> 0.24f;
            case SPARK -> 0.72f;
            case TRAIL -> 0.35f;
            case SMOKE -> 0.30f;
        };
        spin = (f_107223_.m_188501_() - 0.5f) * (style == Style.SMOKE ? 0.012f : 0.050f);
        // Starting rotation anywhere in a full turn, copied into f_107204_ as well so both begin
        // equal.
        f_107231_ = f_107223_.m_188501_() * 6.2831855f;
        f_107204_ = f_107231_;
        if (style == Style.CORE) {
            m_107253_(1.0f, 0.86f, 0.71f);
        } else if (style == Style.HALO) {
            m_107253_(1.0f, 0.13f, 0.04f);
        } else if (style == Style.SPARK) {
            m_107253_(1.0f, 0.47f, 0.12f);
        } else if (style == Style.TRAIL) {
            m_107253_(1.0f, 0.19f, 0.07f);
        } else {
            m_107253_(0.62f, 0.60f, 0.60f);
        }
        // Size and opacity start at their initial values, so the first frame matches progress 0.
        f_107663_ = startSize;
        f_107230_ = startAlpha;
        m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // The base tick may have ended the particle on this tick; in that case size and opacity
        // are left alone.
        if (!m_107276_()) {
            return;
        }
        // Progress is age over lifetime, clamped to 0–1. For a core with start size 0.06, end size
        // 0.018 and lifetime 4, age 2 gives progress 0.5, size 0.039 and opacity 0.48; smoke
        // opacity is further scaled by 0.8.
        float progress = Mth.m_14036_(f_107224_ / (float) f_107225_, 0f, 1f);
        f_107663_ = Mth.m_14179_(progress, startSize, endSize);
        f_107230_ = startAlpha * (1f - progress) * (style == Style.SMOKE ? 0.80f : 1f);
        f_107231_ += spin;
        // The sprite set is applied again every tick, as in the constructor.
        m_108339_(sprites);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public int m_6355_(float partialTick) {
        // Returns one constant packed light value, independent of partialTick and the surrounding
        // light.
        return 0xF000F0;
    }

    /**
     * Binds a sprite set to one style, so a single record class serves all five particle types.
     */
    private record Provider(SpriteSet sprites, Style style) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y,
                                       double z, double vx, double vy, double vz) {
            return new SignalFlareParticle(level, x, y, z, vx, vy, vz, sprites, style);
        }
    }

    @Mod.EventBusSubscriber(modid = "tacz_project_pneuma", value = Dist.CLIENT,
            bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Factory {
        /**
         * Each particle type gets a provider whose style matches its name, using the sprite set
         * that comes with that type's registration.
         */
        @SubscribeEvent
        public static void register(RegisterParticleProvidersEvent event) {
            event.registerSpriteSet(SignalFlareParticles.CORE.get(), sprites -> new Provider(sprites, Style.CORE));
            event.registerSpriteSet(SignalFlareParticles.HALO.get(), sprites -> new Provider(sprites, Style.HALO));
            event.registerSpriteSet(SignalFlareParticles.SPARK.get(), sprites -> new Provider(sprites, Style.SPARK));
            event.registerSpriteSet(SignalFlareParticles.TRAIL.get(), sprites -> new Provider(sprites, Style.TRAIL));
            event.registerSpriteSet(SignalFlareParticles.SMOKE.get(), sprites -> new Provider(sprites, Style.SMOKE));
        }
    }
}
