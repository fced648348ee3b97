/*
 * Refills ammunition for TaCZ guns carried in a player's inventory on the server and returns the
 * number of rounds delivered. Guns using dummy ammo are topped up directly on the gun stack. Other
 * guns are grouped by ammo id, keeping the largest magazine size per id. Each id then receives
 * ammo items inserted into the inventory, up to a reserve ceiling that subtracts ammo already
 * carried. grant computes each top-up, and insert merges into matching stacks before filling empty
 * slots.
 */
package com.minefen.scp5ktacz.supply;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IAmmo;
import com.tacz.guns.api.item.IAmmoBox;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.builder.AmmoItemBuilder;
import com.tacz.guns.resource.index.CommonAmmoIndex;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.util.AttachmentDataUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class TaczAmmoSupply {
    private TaczAmmoSupply() {}

    public static int refill(Player player, int magazines, int reserveMagazines, int roundLimit) {
        // The client side and spectators receive nothing and get 0 back.
        if (player.m_9236_().f_46443_ || player.m_5833_()) return 0;
        // Insertion order is kept, so when inventory space runs out the calibers found first are
        // filled first.
        Map<ResourceLocation, Integer> calibers = new LinkedHashMap<>();
        int delivered = 0;
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (stack.m_41619_() || !(stack.m_41720_() instanceof IGun gun)) continue;
            CommonGunIndex gunIndex = TimelessAPI.getCommonGunIndex(gun.getGunId(stack)).orElse(null);
            // Guns with no common index, or with infinite reload, are skipped.
            if (gunIndex == null || gunIndex.getGunData().getReloadData().isInfinite()) continue;
            // Magazine size includes attachments and is at least 1.
            int size = Math.max(1, AttachmentDataUtils.getAmmoCountWithAttachment(stack, gunIndex.getGunData()));
            if (gun.useDummyAmmo(stack)) {
                // The ceiling is the smaller of roundLimit and size × reserveMagazines, then
                // capped by the gun's own maximum if it has one. With size 30, 6 reserve magazines
                // and a limit of 1200, that gives 180.
                int limit = Math.min(roundLimit, safeMultiply(size, reserveMagazines));
                if (gun.hasMaxDummyAmmo(stack)) {
                    limit = Math.min(limit, Math.max(0, gun.getMaxDummyAmmoAmount(stack)));
                }
                int grant = grant(size, magazines, limit, gun.getDummyAmmoAmount(stack));
                if (grant > 0) {
                    gun.addDummyAmmoAmount(stack, grant);
                    delivered += grant;
                }
                continue;
            }
            ResourceLocation caliber = gunIndex.getGunData().getAmmoId();
            // Ids with no registered ammo index are dropped. When guns share an id, merging with
            // max keeps the larger magazine, so 20 and 30 give 30.
            if (TimelessAPI.getCommonAmmoIndex(caliber).isPresent()) calibers.merge(caliber, size, Math::max);
        }
        for (Map.Entry<ResourceLocation, Integer> entry : calibers.entrySet()) {
            CommonAmmoIndex ammoIndex = TimelessAPI.getCommonAmmoIndex(entry.getKey()).orElseThrow();
            int limit = Math.min(roundLimit, safeMultiply(entry.getValue(), reserveMagazines));
            // Counts loose ammo items of this id plus ammo-box contents (box count × stack count)
            // in every container slot. long avoids overflow while summing.
            long existing = 0L;
            for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
                ItemStack existingStack = player.m_150109_().m_8020_(slot);
                if (existingStack.m_41720_() instanceof IAmmo ammoItem && entry.getKey().equals(ammoItem.getAmmoId(existingStack))) {
                    existing += existingStack.m_41613_();
                }
                if (existingStack.m_41720_() instanceof IAmmoBox box) {
                    if (box.isAllTypeCreative(existingStack)
                            || (box.isCreative(existingStack) && entry.getKey().equals(box.getAmmoId(existingStack)))) {
                        // A creative box for this id, or an all-type creative box, counts as a
                        // full reserve, so the grant becomes 0.
                        existing = limit;
                        break;
                    }
                    if (entry.getKey().equals(box.getAmmoId(existingStack))) {
                        existing += (long) Math.max(0, box.getAmmoCount(existingStack)) * existingStack.m_41613_();
                    }
                }
            }
            int remaining = grant(entry.getValue(), magazines, limit, existing);
            while (remaining > 0) {
                // Each batch is at most one ammo stack. A partial insert means the inventory has
                // no room, so the rest of this id's grant is abandoned.
                int batch = Math.min(remaining, Math.max(1, ammoIndex.getStackSize()));
                ItemStack ammo = AmmoItemBuilder.create().setId(entry.getKey()).setCount(batch).build();
                int inserted = insert(player, ammo);
                delivered += inserted;
                remaining -= inserted;
                if (inserted < batch) break; // inventory is full
            }
        }
        // The inventory and the player's menu are notified only when something was actually
        // delivered.
        if (delivered > 0) { player.m_150109_().m_6596_(); player.f_36095_.m_38946_(); }
        return delivered;
    }

    static int grant(int size, int magazines, int limit, long existing) {
        // One use adds size × magazines rounds, but never past the ceiling. With size 30, 3
        // magazines, a limit of 180 and 100 existing, the result is min(90, 80) = 80. Existing
        // ammo at or above the limit gives 0. The result never exceeds the int limit, so the cast
        // is exact.
        return (int) Math.min((long) Math.max(1, size) * Math.max(1, magazines),
                Math.max(0L, (long) limit - Math.max(0L, existing)));
    }

    private static int safeMultiply(int left, int right) {
        // Caps the product at Integer.MAX_VALUE instead of letting it wrap to a negative number.
        return (int) Math.min(Integer.MAX_VALUE, (long) left * right);
    }

    private static int insert(Player player, ItemStack ammo) {
        int original = ammo.m_41613_();
        // Tops up existing stacks that ItemStack.m_150942_ matches, then fills empty slots. It
        // returns how many of the original count were placed and leaves any remainder on ammo.
        NonNullList<ItemStack> items = player.m_150109_().f_35974_;
        for (ItemStack stack : items) {
            if (!stack.m_41619_() && ItemStack.m_150942_(stack, ammo)) {
                int n = Math.min(ammo.m_41613_(), Math.max(0, stack.m_41741_() - stack.m_41613_()));
                stack.m_41769_(n); ammo.m_41774_(n); if (ammo.m_41619_()) return original;
            }
        }
        for (int i = 0; i < items.size() && !ammo.m_41619_(); i++) {
            if (items.get(i).m_41619_()) {
                // Each empty slot takes at most one full stack of the ammo item.
                int n = Math.min(ammo.m_41613_(), ammo.m_41741_());
                items.set(i, ammo.m_255036_(n));
                ammo.m_41774_(n);
            }
        }
        return original - ammo.m_41613_();
    }
}
