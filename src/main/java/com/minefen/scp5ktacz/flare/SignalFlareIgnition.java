/*
 * Handles delayed lighting of an unlit flare on the server. start records one pending throw per
 * player UUID, and each END-phase player tick counts it down. The throw is cancelled if the hand's
 * stack changes identity or is no longer the unlit item. When the count runs out, a full-fuel
 * flare is thrown, and one item is consumed only if the spawn succeeded. Logging out discards any
 * pending entry.
 */
package com.minefen.scp5ktacz.flare;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tacz_project_pneuma")
public final class SignalFlareIgnition {
   /**
    * Concurrent map keyed by UUID, at most one entry per player.
    */
   private static final Map<UUID, Pending> PENDING = new ConcurrentHashMap<>();
   private SignalFlareIgnition() {}
   /**
    * Returns false when the player already has a pending ignition, leaving the first one in place.
    */
   public static boolean start(ServerPlayer player, InteractionHand hand, ItemStack stack) { return PENDING.putIfAbsent(player.m_20148_(), new Pending(hand, stack, 16)) == null; }
   @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent event) {
      if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
      UUID id = player.m_20148_();
      Pending pending = PENDING.get(id);
      if (pending == null) return;
      ItemStack held = player.m_21120_(pending.hand);
      // Identity check: a different stack instance in that hand, even an identical one, cancels.
      if (held != pending.stack || !held.m_150930_(SignalFlareRegistry.UNLIT.get())) { PENDING.remove(id); return; }
      // The count is taken after the decrement, so a count of 16 throws on the 17th END tick after
      // start.
      if (pending.ticks-- > 0) return;
      PENDING.remove(id);
      SignalFlareEntity projectile = new SignalFlareEntity(player.m_9236_(), player, SignalFlareBurningItem.MAX_FUEL_TICKS);
      projectile.m_37251_(player, player.m_146909_(), player.m_146908_(), -5f, 1.5f, .4f);
      // If the level does not add the entity, nothing is consumed.
      if (player.m_9236_().m_7967_(projectile)) SignalFlareItems.consumeOne(player, pending.hand, held);
   }
   /**
    * Prevents a stale entry from firing when the same player logs back in.
    */
   @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) { PENDING.remove(event.getEntity().m_20148_()); }
   private static final class Pending { private final InteractionHand hand; private final ItemStack stack; private int ticks; private Pending(InteractionHand h, ItemStack s, int t) { hand=h; stack=s; ticks=t; } }
}
