// Stand-in for Colorful Lighting me.erykczy.colorfullighting.compat.dynamiclights.DynamicLightsCompat: white light around
// light-carrying entities, spread per client tick and merged into packed 4-bit RGB colors (r << 8 | g << 4 | b).
package me.erykczy.colorfullighting.compat.dynamiclights;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

public class DynamicLightsCompat {
    /** When false only players' held lights are tracked. */
    private static boolean trackEntities;
    private static volatile Long2IntOpenHashMap lights = new Long2IntOpenHashMap();

    public static void init() {
        lights = new Long2IntOpenHashMap();
    }

    public static int getEntityLuminance(Entity entity) {
        if (entity instanceof ItemEntity item) return getStackLuminance(item.m_32055_());
        if (entity instanceof LivingEntity living) {
            return Math.max(getStackLuminance(living.m_21205_()), getStackLuminance(living.m_21206_()));
        }
        return 0;
    }

    public static int getStackLuminance(ItemStack stack) {
        return stack.m_41720_() instanceof BlockItem item ? item.m_40614_().m_49966_().m_60791_() : 0;
    }

    public static void clientTick(ClientLevel level) {
        Long2IntOpenHashMap next = new Long2IntOpenHashMap();
        if (level != null) {
            for (Entity entity : level.m_104735_()) {
                if (!trackEntities && !(entity instanceof Player)) continue;
                int luminance = getEntityLuminance(entity);
                if (luminance > 0) spread(next, entity.m_20183_(), luminance);
            }
        }
        lights = next;
    }

    private static void spread(Long2IntOpenHashMap out, BlockPos origin, int luminance) {
        int r = luminance - 1;
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    int level = luminance - Math.abs(dx) - Math.abs(dy) - Math.abs(dz);
                    if (level <= 0) continue;
                    long key = BlockPos.m_121882_(origin.m_123341_() + dx, origin.m_123342_() + dy, origin.m_123343_() + dz);
                    if (level > out.get(key)) out.put(key, level);
                }
            }
        }
    }

    public static int maxWithDynamicLightPacked(int x, int y, int z, int base) {
        int level = lights.get(BlockPos.m_121882_(x, y, z));
        if (level <= 0) return base;
        int r = Math.max(base >>> 8 & 0xF, level);
        int g = Math.max(base >>> 4 & 0xF, level);
        int b = Math.max(base & 0xF, level);
        return r << 8 | g << 4 | b;
    }
}
