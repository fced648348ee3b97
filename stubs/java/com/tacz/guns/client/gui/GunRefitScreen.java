// Stand-in for TACZ 1.1.x com.tacz.guns.client.gui.GunRefitScreen: the refit screen of the held gun: one button per
// attachment slot, an unload button for the selected slot, and the inventory attachments fitting it (8 per page).
package com.tacz.guns.client.gui;

import com.tacz.guns.api.item.IAttachment;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.client.animation.screen.RefitTransform;
import com.tacz.guns.client.gui.components.refit.RefitTurnPageButton;
import com.tacz.guns.network.NetworkHandler;
import com.tacz.guns.network.message.ClientMessageRefitGun;
import com.tacz.guns.network.message.ClientMessageUnloadAttachment;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class GunRefitScreen extends Screen {
    public static final ResourceLocation SLOT_TEXTURE = new ResourceLocation("tacz", "textures/gui/refit/refit_slot.png");
    private static final int PAGE_SIZE = 8;
    private int currentPage = 0;

    public GunRefitScreen() {
        super(Component.m_237119_());
        RefitTransform.setOpening(true);
    }

    @Override
    protected void m_7856_() {
        m_169413_();
        addAttachmentTypeButtons();
        addInventoryAttachmentButtons();
    }

    public void refresh() {
        m_7856_();
    }

    @Override
    public void m_7861_() {
        RefitTransform.setOpening(false);
        RefitTransform.setCurrentTransformType(AttachmentType.NONE);
    }

    private static Button button(int x, int y, int width, Button.OnPress onPress) {
        return new Button(x, y, width, 18, Component.m_237119_(), onPress, Button.f_252438_) {
        };
    }

    private void addAttachmentTypeButtons() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null || IGun.getIGunOrNull(player.m_21205_()) == null) return;
        int x = 10;
        for (AttachmentType type : AttachmentType.values()) {
            if (type == AttachmentType.NONE) continue;
            m_142416_(button(x, 10, 18, b -> selectType(type)));
            if (type == RefitTransform.getCurrentTransformType()) {
                IGun gun = IGun.getIGunOrNull(player.m_21205_());
                if (!gun.getAttachment(player.m_21205_(), type).m_41619_()) {
                    m_142416_(button(x, 30, 18, new Button.OnPress() {
                        @Override
                        public void m_93750_(Button unload) {
                            lambda$addAttachmentTypeButtons$14(type, unload);
                        }
                    }));
                }
            }
            x += 20;
        }
    }

    private void selectType(AttachmentType type) {
        RefitTransform.setCurrentTransformType(type);
        currentPage = 0;
        m_7856_();
    }

    private static void lambda$addAttachmentTypeButtons$14(AttachmentType type, Button button) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        if (player.m_150109_().m_36062_() != -1) {
            NetworkHandler.CHANNEL.sendToServer(new ClientMessageUnloadAttachment(player.m_150109_().f_35977_, type));
        } else {
            player.m_5661_(Component.m_237115_("gui.tacz.gun_refit.unload.no_space"), true);
        }
    }

    private void addInventoryAttachmentButtons() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        AttachmentType type = RefitTransform.getCurrentTransformType();
        if (player == null || type == AttachmentType.NONE) return;
        ItemStack gun = player.m_21205_();
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;
        Inventory inventory = player.m_150109_();
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            IAttachment attachment = IAttachment.getIAttachmentOrNull(stack);
            if (attachment != null && attachment.getType(stack) == type && iGun.allowAttachment(gun, stack)) slots.add(i);
        }
        int totalPages = (slots.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        currentPage = Math.max(0, Math.min(currentPage, totalPages - 1));
        int x = f_96543_ - 30, y = 50;
        for (int i = currentPage * PAGE_SIZE; i < Math.min(slots.size(), (currentPage + 1) * PAGE_SIZE); i++) {
            int slot = slots.get(i);
            m_142416_(button(x, y + (i % PAGE_SIZE) * 18, 18,
                    b -> NetworkHandler.CHANNEL.sendToServer(new ClientMessageRefitGun(slot, inventory.f_35977_, type))));
        }
        if (currentPage > 0) m_142416_(new RefitTurnPageButton(x, y - 10, true, b -> turnPage(-1)));
        if (currentPage + 1 < totalPages) m_142416_(new RefitTurnPageButton(x, y + PAGE_SIZE * 18 + 2, false, b -> turnPage(1)));
    }

    private void turnPage(int delta) {
        currentPage += delta;
        m_7856_();
    }
}
