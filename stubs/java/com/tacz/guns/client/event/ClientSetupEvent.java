// Stand-in for TACZ 1.1.x com.tacz.guns.client.event.ClientSetupEvent: registers TACZ's key mappings, the bullet
// renderer and the interact key's HUD prompt on the mod bus.
package com.tacz.guns.client.event;

import com.tacz.guns.client.gui.overlay.InteractKeyTextOverlay;
import com.tacz.guns.client.input.AimKey;
import com.tacz.guns.client.input.InteractKey;
import com.tacz.guns.client.input.RefitKey;
import com.tacz.guns.client.input.ReloadKey;
import com.tacz.guns.client.input.ZoomKey;
import com.tacz.guns.client.renderer.entity.EntityBulletRenderer;
import com.tacz.guns.entity.EntityKineticBullet;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "tacz", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ClientSetupEvent {
    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        event.register(AimKey.AIM_KEY);
        event.register(RefitKey.REFIT_KEY);
        event.register(ReloadKey.RELOAD_KEY);
        event.register(ZoomKey.ZOOM_KEY);
        event.register(InteractKey.INTERACT_KEY);
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(EntityKineticBullet.TYPE, EntityBulletRenderer::new);
    }

    @SubscribeEvent
    public static void onRegisterGuiOverlays(RegisterGuiOverlaysEvent event) {
        event.registerAboveAll("tac_interact_key_text", new InteractKeyTextOverlay());
    }
}
