/*
 * Models a handheld burning signal flare whose remaining burn time lives as an integer under
 * FUEL_TAG in the stack's tag, always clamped to 0..MAX_FUEL_TICKS. Using it with fuel left spawns
 * a SignalFlareEntity carrying that fuel and takes one item; an empty one becomes the spent item.
 * Striking a target spends 20 fuel ticks and each inventory update spends one. Water (m_20069_) or
 * running dry swaps the stack for the spent item through SignalFlareItems. The bar value and
 * renderer are derived from the same fuel reading.
 */
package com.minefen.scp5ktacz.flare;

import com.minefen.scp5ktacz.client.flare.SignalFlareItemRenderer;

import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Stacks to 1 per the registry, so per-stack fuel in the tag is per flare.
 */
public final class SignalFlareBurningItem extends Item {
   public static final int MAX_FUEL_TICKS = 1_200;
   private static final String FUEL_TAG = "SignalFlareFuelTicks";

   public SignalFlareBurningItem(Properties properties) { super(properties); }
   /**
    * A stack with no tag, or a tag without FUEL_TAG, counts as full (1200), so new stacks burn the
    * whole time; out-of-range stored values clamp on read, e.g. -5 reads 0 and 5000 reads 1200.
    */
   public static int fuel(ItemStack stack) {
      CompoundTag tag = stack.m_41783_();
      return tag != null && tag.m_128441_(FUEL_TAG) ? Math.max(0, Math.min(MAX_FUEL_TICKS, tag.m_128451_(FUEL_TAG))) : MAX_FUEL_TICKS;
   }
   /**
    * Clamps with the same bounds as fuel, so a value written here reads back unchanged.
    */
   public static void setFuel(ItemStack stack, int ticks) { stack.m_41784_().m_128405_(FUEL_TAG, Math.max(0, Math.min(MAX_FUEL_TICKS, ticks))); }
   public static ItemStack withFuel(int ticks) { ItemStack stack = new ItemStack(SignalFlareRegistry.BURNING.get()); setFuel(stack, ticks); return stack; }

   @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
      ItemStack stack = player.m_21120_(hand);
      // Spawning and item changes happen only when f_46443_ is false; the other side just returns
      // the holder.
      if (!level.f_46443_) {
         int remaining = fuel(stack);
         if (remaining <= 0) SignalFlareItems.replaceHeldOrDrop(player, hand, stack, new ItemStack(SignalFlareRegistry.SPENT.get()));
         else {
            SignalFlareEntity flare = new SignalFlareEntity(level, player, remaining);
            // Same arguments (-5, 1.5, 0.4) as SignalFlareIgnition, so relit and freshly lit
            // flares fly alike.
            flare.m_37251_(player, player.m_146909_(), player.m_146908_(), -5f, 1.5f, .4f);
            level.m_7967_(flare);
            SignalFlareItems.consumeOne(player, hand, stack);
         }
      }
      return InteractionResultHolder.m_19092_(stack, level.f_46443_);
   }

   /**
    * Each hit applies m_20254_ with 4 and spends 20 ticks: 30 fuel stores 10, while 15 goes to 0
    * or below and the flare turns spent; a non-player attacker just shrinks the stack.
    */
   @Override public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
      target.m_20254_(4);
      int remaining = fuel(stack) - 20;
      if (remaining <= 0) {
         ItemStack spent = new ItemStack(SignalFlareRegistry.SPENT.get());
         if (attacker instanceof Player player) SignalFlareItems.replaceHeldOrDrop(player, player.m_7655_(), stack, spent);
         else stack.m_41774_(1);
      } else setFuel(stack, remaining);
      return true;
   }

   @Override public void m_6883_(ItemStack stack, Level level, Entity owner, int slot, boolean selected) {
      super.m_6883_(stack, level, owner, slot, selected);
      // Fuel only burns on the f_46443_-false side and only for living holders.
      if (level.f_46443_ || !(owner instanceof LivingEntity living)) return;
      // Water puts the flare out at once, whatever fuel remains.
      if (living.m_20069_()) { SignalFlareItems.extinguishStack(living, stack); return; }
      int next = fuel(stack) - 1;
      // Fuel 1 gives next 0, which extinguishes instead of storing 0.
      if (next <= 0) SignalFlareItems.extinguishStack(living, stack); else setFuel(stack, next);
   }

   /**
    * Scales fuel to 0..13 with rounding, e.g. 600 of 1200 gives 6.5, which rounds to 7.
    */
   @Override public int m_142158_(ItemStack stack) { return Math.round(13f * fuel(stack) / MAX_FUEL_TICKS); }
   @Override public int m_142159_(ItemStack stack) { return 0xFF3A16; }
   @Override public boolean m_142522_(ItemStack stack) { return true; }
   @Override public UseAnim m_6164_(ItemStack stack) { return UseAnim.NONE; }

   /**
    * The renderer is built on first request and then reused by this extension instance.
    */
   @Override
   public void initializeClient(Consumer<IClientItemExtensions> consumer) {
      consumer.accept(new IClientItemExtensions() {
         private SignalFlareItemRenderer renderer;

         @Override public SignalFlareItemRenderer getCustomRenderer() {
            if (renderer == null) renderer = new SignalFlareItemRenderer();
            return renderer;
         }
      });
   }
}
