/*
 * Decides whether a gun hit counts as an MTF-9W special hit. All of the following must hold: the
 * feature is on, the shooter is a player carrying the configured tag, the target is a player on
 * the configured team, and the ammo id belongs to one of the listed calibre families. The ammo
 * check compares only the last path segment of the id, lowercased and stripped of everything
 * except letters and digits. shouldBypassResistance separately tells whether a target's resistance
 * effect is low enough to ignore.
 */
package com.minefen.scp5ktacz.util;

import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.Team;

/**
 * MTF-9W 特殊弹药只在带指定标签的玩家命中目标队伍玩家时生效。
 *
 * 该工具类集中处理实体标签、队伍和弹药资源 ID 判定。
 */
public final class Scp5kNineTailedFoxAmmo {
    private Scp5kNineTailedFoxAmmo() {}

    public static boolean isSpecialHit(Entity attacker, Entity target, ResourceLocation ammoId) {
        if (!SyncedServerConfig.get(Scp5kCommonConfig.MTF9W_ENABLED)) return false;
        if (!(attacker instanceof Player shooter) || !shooter.m_19880_().contains(SyncedServerConfig.get(Scp5kCommonConfig.MTF9W_SHOOTER_TAG))) return false;
        if (!(target instanceof Player targetPlayer)) return false;
        Team team = targetPlayer.m_5647_();
        // The configured team value must equal the team's identifier exactly; no case folding is
        // done here.
        if (team == null || !SyncedServerConfig.get(Scp5kCommonConfig.MTF9W_TARGET_TEAM).equals(team.m_5758_())) return false;
        return isSpecialAmmo(ammoId);
    }

    public static boolean isSpecialAmmo(ResourceLocation ammoId) {
        if (ammoId == null) return false;
        String path = ammoId.m_135815_().toLowerCase(Locale.ROOT);
        int slash = path.lastIndexOf('/');
        // "ammo/5.7x28_ap" becomes "5.7x28_ap" and then "57x28ap", which matches; a path ending in
        // a slash is kept whole.
        if (slash >= 0 && slash + 1 < path.length()) path = path.substring(slash + 1);
        String normalized = normalize(path);
        // 允许不同大小写/连字符命名，仅匹配高穿透子弹家族。
        return normalized.startsWith("57x28")
                || normalized.equals("338")
                || normalized.startsWith("338lm")
                || normalized.startsWith("338lapua")
                || normalized.startsWith("50bmg")
                || normalized.startsWith("127x99")
                || normalized.startsWith("50ae")
                || normalized.startsWith("50actionexpress");
    }

    /**
     * Returns true when the target has no resistance effect or its amplifier is 0 to 3; target
     * must not be null.
     */
    public static boolean shouldBypassResistance(LivingEntity target) {
        MobEffectInstance resistance = target.m_21124_(MobEffects.f_19606_);
        // 放大等级 4（即等级 V）及以上的抗性视为硬阻挡，不被绕过。
        return resistance == null || resistance.m_19564_() < 4;
    }

    /**
     * Character.isLetterOrDigit also keeps non-ASCII letters and digits, so such names are not
     * reduced to ASCII.
     */
    private static String normalize(String value) {
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isLetterOrDigit(c)) out.append(c);
        }
        return out.toString();
    }
}
