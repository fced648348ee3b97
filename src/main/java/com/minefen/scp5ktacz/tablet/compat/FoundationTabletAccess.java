package com.minefen.scp5ktacz.tablet.compat;

import com.minefen.scp5ktacz.tablet.TabletVariant;
import com.minefen.scp5ktacz.tablet.item.FoundationTabletItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Finds terminal items in a player's inventory and keeps each one's device id in its tag.
 * The inventory lists are read directly: while a session is parked the selected item reads empty.
 */
public final class FoundationTabletAccess {
    private static final String DEVICE_TAG = "TerminalDevice";
    private static final UUID ZERO = new UUID(0L, 0L);

    private FoundationTabletAccess() {}

    public static boolean isTablet(ItemStack stack) {
        return stack != null && !stack.m_41619_() && stack.m_41720_() instanceof FoundationTabletItem;
    }

    /** Writes a random device id when the tablet has none; returns the id, or null for other items. */
    public static UUID ensureDeviceId(ItemStack stack) {
        if (!isTablet(stack)) return null;
        Optional<UUID> id = deviceId(stack);
        if (id.isPresent()) return id.get();
        UUID fresh = UUID.randomUUID();
        stack.m_41784_().m_128362_(DEVICE_TAG, fresh);
        return fresh;
    }

    public static Optional<UUID> deviceId(ItemStack stack) {
        if (!isTablet(stack)) return Optional.empty();
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128403_(DEVICE_TAG)) return Optional.empty();
        UUID id = tag.m_128342_(DEVICE_TAG);
        return ZERO.equals(id) ? Optional.empty() : Optional.of(id);
    }

    /** Whether the player carries a terminal anywhere in the main inventory or the off hand. */
    public static boolean equipped(Player player) {
        return preferredTablet(player).isPresent();
    }

    public static TabletVariant variant(Player player) {
        return preferredTablet(player)
                .map(stack -> ((FoundationTabletItem) stack.m_41720_()).variant())
                .orElse(TabletVariant.TABLET);
    }

    public static boolean hasDevice(Player player, UUID device) {
        return findDevice(player, device).isPresent();
    }

    public static Optional<ItemStack> findDevice(Player player, UUID device) {
        if (device == null) return Optional.empty();
        for (ItemStack stack : stacks(player)) {
            if (deviceId(stack).filter(device::equals).isPresent()) return Optional.of(stack);
        }
        return Optional.empty();
    }

    /** The selected hotbar slot first, then the off hand, then the rest of the inventory. */
    public static Optional<ItemStack> preferredTablet(Player player) {
        for (ItemStack stack : stacks(player)) {
            if (isTablet(stack)) return Optional.of(stack);
        }
        return Optional.empty();
    }

    /** Ensures the tablet's id and re-rolls it while another stack of the same inventory has it. */
    public static UUID ensureUniqueDeviceId(Player player, ItemStack tablet) {
        UUID id = ensureDeviceId(tablet);
        if (id == null) return null;
        while (duplicated(player, tablet, id)) {
            id = UUID.randomUUID();
            tablet.m_41784_().m_128362_(DEVICE_TAG, id);
        }
        return id;
    }

    private static boolean duplicated(Player player, ItemStack tablet, UUID id) {
        for (ItemStack stack : stacks(player)) {
            if (stack != tablet && deviceId(stack).filter(id::equals).isPresent()) return true;
        }
        return false;
    }

    private static List<ItemStack> stacks(Player player) {
        List<ItemStack> out = new ArrayList<>();
        if (player == null) return out;
        Inventory inventory = player.m_150109_();
        int selected = inventory.f_35977_;
        if (selected >= 0 && selected < inventory.f_35974_.size()) out.add(inventory.f_35974_.get(selected));
        out.addAll(inventory.f_35976_);
        for (int i = 0; i < inventory.f_35974_.size(); i++) {
            if (i != selected) out.add(inventory.f_35974_.get(i));
        }
        return out;
    }
}
