/*
 * Item for an unlit signal flare. Using it asks SignalFlareIgnition.start to begin ignition on the
 * server, and only when that call succeeds does it play a sound and count the item use. On the
 * client it supplies a SignalFlareItemRenderer, built on first request, to draw the item.
 */
package com.minefen.scp5ktacz.flare;

import com.minefen.scp5ktacz.client.flare.SignalFlareItemRenderer;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class SignalFlareUnlitItem extends Item {

    public SignalFlareUnlitItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The && chain calls start only on the server and only for a ServerPlayer. A client call
        // or a false return leaves the sound and the stat untouched.
        if (!level.f_46443_
                && player instanceof ServerPlayer serverPlayer
                && SignalFlareIgnition.start(serverPlayer, hand, stack)) {
            // Pitch varies from 0.9 to 1.1, because the random float in [0, 1) is scaled by 0.2
            // and added to 0.9.
            level.m_6263_(
                    null,
                    player.m_20185_(),
                    player.m_20186_(),
                    player.m_20189_(),
                    SoundEvents.f_11942_,
                    SoundSource.PLAYERS,
                    0.9F,
                    0.9F + level.f_46441_.m_188501_() * 0.2F);
            player.m_36246_(Stats.f_12982_.m_12902_(this));
        }
        // Returns success on the client and consume on the server, whether or not ignition
        // started.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private SignalFlareItemRenderer renderer;

            @Override
            public SignalFlareItemRenderer getCustomRenderer() {
                // The renderer is created on first request and then reused for every later call.
                if (renderer == null) {
                    renderer = new SignalFlareItemRenderer();
                }
                return renderer;
            }
        });
    }
}
