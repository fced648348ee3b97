/*
 * Defines a tablet item bound to one TabletVariant that gives each tablet stack a device id and
 * opens the terminal on use. When level.f_46443_ is false, both the per-tick override and the use
 * override call FoundationTabletAccess.ensureDeviceId on the stack. When it is true, use runs
 * client-only code that points the music broadcaster at the stack's device id and opens the
 * terminal for this variant. A client extension supplies a lazily built custom renderer.
 */
package com.minefen.scp5ktacz.tablet.item;

import com.minefen.scp5ktacz.tablet.TabletVariant;
import com.minefen.scp5ktacz.tablet.client.TerminalController;
import com.minefen.scp5ktacz.tablet.client.music.TerminalMusicBroadcaster;
import com.minefen.scp5ktacz.tablet.client.render.FoundationTabletItemRenderer;
import com.minefen.scp5ktacz.tablet.compat.FoundationTabletAccess;

import java.util.function.Consumer;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.fml.DistExecutor;

public final class FoundationTabletItem extends Item {
    /**
     * Fixed at construction and handed to TerminalController.open on every client-side use.
     */
    private final TabletVariant variant;

    public FoundationTabletItem(Properties properties, TabletVariant variant) {
        super(properties);
        this.variant = variant;
    }

    public TabletVariant variant() { return this.variant; }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Held per extension instance, and initializeClient registers one instance per item,
            // so each item shares one renderer.
            private FoundationTabletItemRenderer renderer;

            @Override
            public FoundationTabletItemRenderer getCustomRenderer() {
                if (this.renderer == null) this.renderer = new FoundationTabletItemRenderer();
                return this.renderer;
            }
        });
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        super.m_6883_(stack, level, entity, slotId, isSelected);
        // Only stacks that FoundationTabletAccess recognises as tablets get an id, and the check
        // repeats on every call of this override.
        if (!level.f_46443_ && FoundationTabletAccess.isTablet(stack)) {
            FoundationTabletAccess.ensureDeviceId(stack);
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_) FoundationTabletAccess.ensureDeviceId(stack);
        // The client-only block sits inside DistExecutor, so the client classes it names are
        // referenced only when running on Dist.CLIENT.
        if (level.f_46443_) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                // preferDevice is skipped when the stack has no device id yet; the terminal still
                // opens.
                FoundationTabletAccess.deviceId(stack)
                    .ifPresent(TerminalMusicBroadcaster::preferDevice);
                TerminalController.open(this.variant);
            });
        }
        // The result is built from the same stack and the f_46443_ flag, so it differs between the
        // two sides.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
