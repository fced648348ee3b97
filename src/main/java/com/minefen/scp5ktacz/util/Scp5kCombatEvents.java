/*
 * Before TaCZ applies gun damage on the server, this multiplies the hit's base damage by the
 * configured MTF-9W multiplier whenever Scp5kNineTailedFoxAmmo.isSpecialHit accepts the attacker,
 * target and ammo id.
 */
package com.minefen.scp5ktacz.util;

import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.entity.EntityKineticBullet;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;

/**
 * TaCZ 枪械战斗事件处理。
 */
@Mod.EventBusSubscriber(modid = "tacz_project_pneuma")
public final class Scp5kCombatEvents {
    private Scp5kCombatEvents() {}

    @SubscribeEvent
    public static void onGunHurtPre(EntityHurtByGunEvent.Pre event) {
        // Client-side dispatches are ignored, so the multiplier is applied only once, on the
        // server.
        if (event.getLogicalSide() != LogicalSide.SERVER) return;
        // Only kinetic bullets expose the ammo id that the special-ammo check needs.
        if (!(event.getBullet() instanceof EntityKineticBullet bullet)) return;
        if (!Scp5kNineTailedFoxAmmo.isSpecialHit(event.getAttacker(), event.getHurtEntity(), bullet.getAmmoId())) return;

        // 只放大本次命中的基础伤害，不更改武器定义。
        event.setBaseAmount(event.getBaseAmount() * SyncedServerConfig.get(Scp5kCommonConfig.MTF9W_DAMAGE_MULTIPLIER).floatValue());
    }
}
