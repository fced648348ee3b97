/*
 * Registers SignalFlareEntityRenderer as the renderer for the flare projectile entity type, on the
 * mod bus and only on the client, so thrown flares are drawn through its item-model path.
 */
package com.minefen.scp5ktacz.client.flare;

import com.minefen.scp5ktacz.flare.SignalFlareRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tacz_project_pneuma", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class SignalFlareClientRegistration {
    private SignalFlareClientRegistration() {
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(SignalFlareRegistry.PROJECTILE.get(), SignalFlareEntityRenderer::new);
    }
}
