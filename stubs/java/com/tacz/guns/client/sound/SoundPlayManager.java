// Stand-in for TACZ 1.1.x com.tacz.guns.client.sound.SoundPlayManager: plays gun pack sounds on the client.
package com.tacz.guns.client.sound;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IAttachment;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;

public class SoundPlayManager {
    // The named sound ("install", "uninstall") of the attachment's display, at the player.
    public static void playerRefitSound(ItemStack attachmentItem, LocalPlayer player, String soundName) {
        IAttachment attachment = IAttachment.getIAttachmentOrNull(attachmentItem);
        if (attachment == null) return;
        TimelessAPI.getClientAttachmentIndex(attachment.getAttachmentId(attachmentItem))
                .map(index -> index.getSounds(soundName))
                .ifPresent(sound -> playClientSound(player, sound));
    }

    public static void playClientSound(LocalPlayer player, ResourceLocation sound) {
        Minecraft.m_91087_().m_91106_().m_120367_(new SimpleSoundInstance(sound, SoundSource.PLAYERS, 1, 1, SoundInstance.m_235150_(),
                false, 0, SoundInstance.Attenuation.LINEAR, player.m_20185_(), player.m_20186_(), player.m_20189_(), false));
    }
}
