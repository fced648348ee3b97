/*
 * Throwable glowstick item. On the server, using it spawns a GlowstickEntity launched along the
 * player's view, plays a throw sound, removes one from the stack unless the player has
 * instant-build ability, and counts the use. On the client it supplies a GlowstickItemRenderer,
 * built on first request and then reused.
 */
package com.minefen.scp5ktacz.glowstick;

import com.minefen.scp5ktacz.client.glowstick.GlowstickItemRenderer;

import java.util.function.Consumer;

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

public final class GlowstickItem extends Item {
    public GlowstickItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_) {
            GlowstickEntity glowstick = new GlowstickEntity(level, player);
            // The launch uses a pitch offset of -5 degrees, which aims slightly upward, a speed of
            // 1.25 and an inaccuracy of 0.5.
            glowstick.m_37251_(player, player.m_146909_(), player.m_146908_(), -5.0F, 1.25F, 0.5F);
            level.m_7967_(glowstick);
            level.m_6263_(
                    null,
                    player.m_20185_(),
                    player.m_20186_(),
                    player.m_20189_(),
                    SoundEvents.f_12473_,
                    SoundSource.PLAYERS,
                    0.8F,
                    0.8F);
            // Players with instant build keep their stack. For others, shrinking a stack of one
            // leaves it empty.
            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
            player.m_36246_(Stats.f_12982_.m_12902_(this));
        }
        // Returns success on the client and consume on the server.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private GlowstickItemRenderer renderer;

            @Override
            public GlowstickItemRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new GlowstickItemRenderer();
                }
                return renderer;
            }
        });
    }
}
