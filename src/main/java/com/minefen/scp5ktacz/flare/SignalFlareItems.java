/*
 * Provides helpers that replace or use up flare stacks, matching the target stack by identity (==)
 * rather than by contents.
 */
package com.minefen.scp5ktacz.flare;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class SignalFlareItems {
   private SignalFlareItems() {}
   public static void consumeOne(Player player, InteractionHand hand, ItemStack stack) {
      // When f_35937_ is set on the player's abilities, nothing is consumed.
      if (player.m_150110_().f_35937_) return;
      stack.m_41774_(1);
      // An emptied stack is replaced by the empty stack in that hand.
      if (stack.m_41619_()) player.m_21008_(hand, ItemStack.f_41583_);
   }
   /**
    * Checks the given hand first, then each inventory slot; if the stack isn't found it is emptied
    * and the replacement is added to the inventory.
    */
   public static void replaceHeldOrDrop(Player player, InteractionHand hand, ItemStack old, ItemStack replacement) {
      if (player.m_21120_(hand) == old) { player.m_21008_(hand, replacement); return; }
      for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
         if (player.m_150109_().m_8020_(i) == old) { player.m_150109_().m_6836_(i, replacement); return; }
      }
      old.m_41774_(old.m_41613_());
      player.m_150109_().m_36054_(replacement);
   }
   /**
    * Checks the main hand, then the off hand, then the inventory slots; for a non-player owner or
    * a stack not found, the stack is emptied and the spent item dropped at the owner.
    */
   public static void extinguishStack(LivingEntity owner, ItemStack stack) {
      ItemStack spent = new ItemStack(SignalFlareRegistry.SPENT.get());
      if (owner instanceof Player player) {
         if (player.m_21205_() == stack) { player.m_21008_(InteractionHand.MAIN_HAND, spent); return; }
         if (player.m_21206_() == stack) { player.m_21008_(InteractionHand.OFF_HAND, spent); return; }
         for (int i = 0; i < player.m_150109_().m_6643_(); i++) if (player.m_150109_().m_8020_(i) == stack) { player.m_150109_().m_6836_(i, spent); return; }
      }
      stack.m_41774_(stack.m_41613_());
      owner.m_19983_(spent);
   }
}
