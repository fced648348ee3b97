/*
 * Registers, on the client side only, the renderer for the glowstick projectile entity type: when
 * the mod event bus fires the renderer registration event, GLOWSTICK_PROJECTILE is bound to a
 * GlowstickEntityRenderer built from the event's context.
 */
package com.minefen.scp5ktacz.client.glowstick;

import com.minefen.scp5ktacz.glowstick.GlowstickRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tacz_project_pneuma", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class GlowstickClientRegistration {
    private GlowstickClientRegistration() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(GlowstickRegistry.GLOWSTICK_PROJECTILE.get(), GlowstickEntityRenderer::new);
    }
}
