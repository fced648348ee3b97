/*
 * Changes TaCZ's refit screen while the server-synced FREE_ATTACHMENTS setting is on. The
 * attachment list no longer comes from the inventory. It shows every known attachment that matches
 * the current slot type and is allowed on the held gun, eight per page. Clicking one plays the
 * install sound and sends C2SFreeRefitPacket with the attachment id and the player's selected
 * slot. The getFreeSlot call inside the detach button handler is redirected to return 0 in that
 * mode, so attachments can be removed with a full inventory. Both hooks use require = 1, so a hook
 * that fails to apply stops loading instead of being silently skipped.
 */
package com.minefen.scp5ktacz.mixin.client;

import com.minefen.scp5ktacz.client.refit.FreeAttachmentSlot;
import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;
import com.minefen.scp5ktacz.network.C2SFreeRefitPacket;
import com.minefen.scp5ktacz.network.Scp5kNetwork;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.builder.AttachmentItemBuilder;
import com.tacz.guns.client.animation.screen.RefitTransform;
import com.tacz.guns.client.gui.GunRefitScreen;
import com.tacz.guns.client.gui.components.refit.RefitTurnPageButton;
import com.tacz.guns.client.resource.index.ClientAttachmentIndex;
import com.tacz.guns.client.sound.SoundPlayManager;
import com.tacz.guns.sound.SoundManager;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 免费配件模式下的改装界面调整。
 * require = 1 强制契约：插不上进游戏抛异常，绝不静默退化。
 */
@Mixin(value = GunRefitScreen.class, remap = false)
public abstract class GunRefitScreenMixin extends net.minecraft.client.gui.screens.Screen {
    /**
     * Shadowed page index of the screen; the free list reuses it and clamps it whenever the list
     * has fewer pages.
     */
    @Shadow
    private int currentPage;

    protected GunRefitScreenMixin(Component title) { super(title); }

    // 免费配件模式下不列背包配件，改为分页列出所有可装到当前槽位的配件，每页 8 个
    @Inject(method = "addInventoryAttachmentButtons", at = @At("HEAD"), cancellable = true, require = 1)
    private void pneuma$showFreeAttachments(CallbackInfo ci) {
        // With the setting off nothing is cancelled, and TaCZ builds its normal inventory-based
        // list.
        if (!SyncedServerConfig.get(Scp5kCommonConfig.FREE_ATTACHMENTS)) return;
        // Cancelled before the checks below, so in free mode a missing player, a NONE slot or a
        // non-gun item leaves the list empty instead of falling back to inventory attachments.
        ci.cancel();
        net.minecraft.client.player.LocalPlayer player = Minecraft.m_91087_().f_91074_;
        com.tacz.guns.api.item.attachment.AttachmentType type = RefitTransform.getCurrentTransformType();
        if (player == null || type == com.tacz.guns.api.item.attachment.AttachmentType.NONE) return;

        ItemStack gun = player.m_21205_();
        com.tacz.guns.api.item.IGun iGun = com.tacz.guns.api.item.IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        // 按 id 排序，只保留类型匹配且当前枪械允许安装的配件
        List<Map.Entry<ResourceLocation, ClientAttachmentIndex>> choices = TimelessAPI
                .getAllClientAttachmentIndex().stream()
                .sorted(Comparator.comparing(entry -> entry.getKey().toString()))
                .filter(entry -> {
                    // A temporary attachment stack is built for each entry only to ask its type
                    // and whether the gun accepts it.
                    ItemStack candidate = com.tacz.guns.api.item.builder.AttachmentItemBuilder.create().setId(entry.getKey()).build();
                    com.tacz.guns.api.item.IAttachment attachment = com.tacz.guns.api.item.IAttachment.getIAttachmentOrNull(candidate);
                    return attachment != null && attachment.getType(candidate) == type && iGun.allowAttachment(gun, candidate);
                })
                .toList();
        int pageSize = 8;
        // Ceiling division: 17 choices give (17 + 7) / 8 = 3 pages, and 0 choices give 0 pages.
        int totalPages = (choices.size() + pageSize - 1) / pageSize;
        // Pulls a page index that is out of range back to the last page, or to 0 when there are no
        // choices; with 3 pages, page 5 becomes 2.
        if (currentPage >= totalPages) currentPage = Math.max(0, totalPages - 1);

        // Buttons form one column 30 pixels in from the screen's right edge, starting at y = 50
        // with one row every 18 pixels.
        int startX = f_96543_ - 30;
        int startY = 50;
        int start = currentPage * pageSize;
        for (int index = start; index < Math.min(start + pageSize, choices.size()); index++) {
            net.minecraft.resources.ResourceLocation id = choices.get(index).getKey();
            ItemStack candidate = AttachmentItemBuilder.create().setId(id).build();
            // Offset is counted from the page start, so the fourth entry on any page sits at 50 +
            // 3 * 18 = 104.
            int y = startY + (index - start) * 18;
            m_142416_(new FreeAttachmentSlot(startX, y, candidate, button -> {
                // Nothing changes on the client beyond the sound; the attachment id and selected
                // slot go to the server in C2SFreeRefitPacket.
                if (Minecraft.m_91087_().f_91074_ != null) {
                    SoundPlayManager.playerRefitSound(candidate, player, SoundManager.INSTALL_SOUND);
                    Scp5kNetwork.CHANNEL.sendToServer(
                            new C2SFreeRefitPacket(id, player.m_150109_().f_35977_));
                }
            }));
        }
        // Page buttons sit just above the first row and just below the eighth row (50 + 8 * 18 + 2
        // = 196). Each one changes the shadowed page and re-runs the screen's init, so the list is
        // rebuilt.
        if (currentPage > 0) m_142416_(new RefitTurnPageButton(startX, startY - 10, true,
                button -> { currentPage--; m_7856_(); }));
        if ((currentPage + 1) < totalPages) m_142416_(new RefitTurnPageButton(startX,
                startY + pageSize * 18 + 2, false, button -> { currentPage++; m_7856_(); }));
    }

    // 拆卸按钮的背包空位检查
    @Redirect(method = "lambda$addAttachmentTypeButtons$14", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/player/Inventory;getFreeSlot()I", remap = true),
            require = 1)
    private static int pneuma$allowFreeRemovalWithFullInventory(
            net.minecraft.world.entity.player.Inventory inventory) {
        // 免费配件模式下视为总有空位，满包时也能拆下配件
        return SyncedServerConfig.get(Scp5kCommonConfig.FREE_ATTACHMENTS) ? 0 : inventory.m_36062_();
    }
}
