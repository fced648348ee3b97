/*
 * Runs on the client-side Forge event bus in RenderLivingEvent.Pre and acts only for client
 * players drawn by a PlayerRenderer whose head slot holds FoundationArmor.HELMET, setting
 * f_104207_ to false on the renderer model's f_102809_ part.
 */
package com.minefen.scp5ktacz.client.armor;

import com.minefen.scp5ktacz.armor.FoundationArmor;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Hides the player model's hat layer while the Foundation helmet is worn.
 */
@Mod.EventBusSubscriber(modid = "tacz_project_pneuma", value = Dist.CLIENT)
public final class FoundationArmorVisibility {
    @SubscribeEvent
    public static void beforePlayer(RenderLivingEvent.Pre<?, ?> event) {
        // All three checks must pass; this listener never sets the flag back to true.
        if (event.getEntity() instanceof AbstractClientPlayer player
                && event.getRenderer() instanceof PlayerRenderer renderer
                && player.m_6844_(EquipmentSlot.HEAD).m_150930_(FoundationArmor.HELMET.get())) {
            renderer.m_7200_().f_102809_.f_104207_ = false;
        }
    }
    private FoundationArmorVisibility() {}
}
