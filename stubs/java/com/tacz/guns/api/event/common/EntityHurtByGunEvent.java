// Stand-in for TACZ 1.1.x com.tacz.guns.api.event.common.EntityHurtByGunEvent: posted on the Forge bus around a
// bullet hit; Pre may change the base damage or cancel the hit, Post reports it.
package com.tacz.guns.api.event.common;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;

public class EntityHurtByGunEvent extends Event {
    protected final Entity bullet;
    protected final Entity hurtEntity;
    protected final @Nullable LivingEntity attacker;
    protected float baseAmount;
    protected final LogicalSide logicalSide;

    protected EntityHurtByGunEvent(Entity bullet, Entity hurtEntity, @Nullable LivingEntity attacker,
            float baseAmount, LogicalSide logicalSide) {
        this.bullet = bullet;
        this.hurtEntity = hurtEntity;
        this.attacker = attacker;
        this.baseAmount = baseAmount;
        this.logicalSide = logicalSide;
    }

    public Entity getBullet() {
        return bullet;
    }

    public Entity getHurtEntity() {
        return hurtEntity;
    }

    @Nullable
    public LivingEntity getAttacker() {
        return attacker;
    }

    public float getBaseAmount() {
        return baseAmount;
    }

    public LogicalSide getLogicalSide() {
        return logicalSide;
    }

    @Cancelable
    public static class Pre extends EntityHurtByGunEvent {
        public Pre(Entity bullet, Entity hurtEntity, @Nullable LivingEntity attacker, float baseAmount, LogicalSide side) {
            super(bullet, hurtEntity, attacker, baseAmount, side);
        }

        public void setBaseAmount(float baseAmount) {
            this.baseAmount = baseAmount;
        }
    }

    public static class Post extends EntityHurtByGunEvent {
        public Post(Entity bullet, Entity hurtEntity, @Nullable LivingEntity attacker, float amount, LogicalSide side) {
            super(bullet, hurtEntity, attacker, amount, side);
        }
    }
}
