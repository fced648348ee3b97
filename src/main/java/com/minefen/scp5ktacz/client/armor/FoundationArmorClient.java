/*
 * Registers a client resource reload listener on the mod event bus that empties
 * FoundationArmorModel's cached models, so the next forType call rebuilds them from the geometry
 * resource.
 */
package com.minefen.scp5ktacz.client.armor;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tacz_project_pneuma", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class FoundationArmorClient {
    @SubscribeEvent
    public static void reload(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener((ResourceManagerReloadListener) manager -> {
            // Clearing always happens on the render thread: directly if the reload already runs
            // there, otherwise it is queued with recordRenderCall.
            if (RenderSystem.isOnRenderThread()) FoundationArmorModel.clear();
            else RenderSystem.recordRenderCall(FoundationArmorModel::clear);
        });
    }
    private FoundationArmorClient() {}
}
