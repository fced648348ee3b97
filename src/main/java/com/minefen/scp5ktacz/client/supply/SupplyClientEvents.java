/*
 * Registers SupplyRenderer for the supply block entity on the client mod bus. It also registers a
 * reload listener that drops every cached supply scene and mesh, so the next render loads them
 * again from the new resources.
 */
package com.minefen.scp5ktacz.client.supply;

import com.minefen.scp5ktacz.supply.PneumaSupplies;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
    modid = "tacz_project_pneuma",
    bus = Mod.EventBusSubscriber.Bus.MOD,
    value = Dist.CLIENT)
public final class SupplyClientEvents {

  private SupplyClientEvents() {}

  @SubscribeEvent
  public static void renderers(EntityRenderersEvent.RegisterRenderers e) {
    e.registerBlockEntityRenderer(PneumaSupplies.SUPPLY.get(), SupplyRenderer::new);
  }

  @SubscribeEvent
  public static void reload(RegisterClientReloadListenersEvent e) {
    e.registerReloadListener((ResourceManagerReloadListener) manager -> {
      // SupplyScene.clear closes vertex buffers, so it must run on the render thread: it runs
      // directly if the listener is already there, and is queued through recordRenderCall
      // otherwise.
      if (RenderSystem.isOnRenderThread()) {
        SupplyScene.clear();
      } else {
        RenderSystem.recordRenderCall(SupplyScene::clear);
      }
    });
  }
}
