/*
 * Registers client particle providers for each muzzle particle type on the mod event bus, pairing
 * every type with the sprite set that the event supplies. The four flash types go to
 * Scp5kWorldFlashParticle, with a flag that is true only for the two SF types. Five smoke types go
 * to Scp5kSmokeParticle with one style each, and the remaining two go to Scp5kHotSmokeParticle.
 */
package com.minefen.scp5ktacz.client.fx;

import com.minefen.scp5ktacz.fx.Scp5kMuzzleParticles;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * A client-only subscription on the mod bus, so register runs when that event fires for the mod id
 * shown.
 */
@Mod.EventBusSubscriber(modid = "tacz_project_pneuma", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class Scp5kMuzzleParticleFactory {
    private Scp5kMuzzleParticleFactory() {}

    @SubscribeEvent
    public static void register(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(Scp5kMuzzleParticles.FLASH_FF_HIDER.get(), sprites -> new Scp5kWorldFlashParticle.Provider(sprites, false));
        event.registerSpriteSet(Scp5kMuzzleParticles.FLASH_FF_OPEN.get(), sprites -> new Scp5kWorldFlashParticle.Provider(sprites, false));
        event.registerSpriteSet(Scp5kMuzzleParticles.FLASH_SF_HIDER.get(), sprites -> new Scp5kWorldFlashParticle.Provider(sprites, true));
        event.registerSpriteSet(Scp5kMuzzleParticles.FLASH_SF_OPEN.get(), sprites -> new Scp5kWorldFlashParticle.Provider(sprites, true));

        event.registerSpriteSet(Scp5kMuzzleParticles.SMOKE_FF.get(), sprites -> new Scp5kSmokeParticle.Provider(sprites, Scp5kSmokeParticle.Style.PUFF));
        event.registerSpriteSet(Scp5kMuzzleParticles.SMOKE_RING.get(), sprites -> new Scp5kSmokeParticle.Provider(sprites, Scp5kSmokeParticle.Style.RING));
        event.registerSpriteSet(Scp5kMuzzleParticles.SMOKE_HEAVY.get(), sprites -> new Scp5kSmokeParticle.Provider(sprites, Scp5kSmokeParticle.Style.HEAVY));
        event.registerSpriteSet(Scp5kMuzzleParticles.SMOKE_SIDE.get(), sprites -> new Scp5kSmokeParticle.Provider(sprites, Scp5kSmokeParticle.Style.SIDE));
        event.registerSpriteSet(Scp5kMuzzleParticles.SMOKE_SF.get(), sprites -> new Scp5kSmokeParticle.Provider(sprites, Scp5kSmokeParticle.Style.SUPPRESSED));
        // SMOKE_SF_PLUME uses the non-hot tuning with its randomly rolled end size. HOT_SMOKE uses
        // the hot tuning, whose end size follows HOT_SMOKE_TRAIL_LENGTH.
        event.registerSpriteSet(Scp5kMuzzleParticles.SMOKE_SF_PLUME.get(), sprites -> new Scp5kHotSmokeParticle.Provider(sprites, false));
        event.registerSpriteSet(Scp5kMuzzleParticles.HOT_SMOKE.get(), sprites -> new Scp5kHotSmokeParticle.Provider(sprites, true));
    }
}
