/*
 * On every client resource reload, registers a listener that wipes the variable-zoom controller's
 * remembered magnifications, reloads hand-pose profiles, and clears lens tracking, scope effect,
 * scope capture and deferred overlay state, so nothing cached outlives the resources it was built
 * from.
 */
package com.minefen.scp5ktacz.client.variablezoom;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client reload lifecycle hook for variable-zoom data files.
 */
@Mod.EventBusSubscriber(modid = "tacz_project_pneuma", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class VariableZoomClientLifecycle {
    private VariableZoomClientLifecycle() {
    }

    @SubscribeEvent
    public static void registerReloadListener(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener((ResourceManagerReloadListener) resourceManager -> {
            // Controller state goes first; remembered magnifications are rebuilt lazily by the
            // next resolve call.
            VariableZoomController.clearAllState();
            VariableZoomHandPoseRepository.reload();
            VariableZoomLensTracker.clear();
            VariableZoomScopeEffect.resetForResourceReload();
            ScopePipCapture.clear();
            ScopePipDeferredOculusOverlay.clear();
        });
    }
}
