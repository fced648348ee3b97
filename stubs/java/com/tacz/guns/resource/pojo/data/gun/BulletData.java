// Stand-in for TACZ 1.1.x com.tacz.guns.resource.pojo.data.gun.BulletData: the bullet a gun fires.
package com.tacz.guns.resource.pojo.data.gun;

import com.google.gson.annotations.SerializedName;

/**
 * Reads only these bullet keys; TACZ's class also has others, such as explosion settings, which
 * this stub ignores.
 */
public class BulletData {
    @SerializedName("life")
    private float lifeSecond = 10f;
    @SerializedName("bullet_amount")
    private int bulletAmount = 1;
    @SerializedName("damage")
    private float damageAmount = 5;
    @SerializedName("speed")
    private float speed = 5;
    @SerializedName("gravity")
    private float gravity = 0;
    @SerializedName("friction")
    private float friction = 0.01f;
    @SerializedName("pierce")
    private int pierce = 1;

    public float getLifeSecond() {
        return lifeSecond;
    }

    public int getBulletAmount() {
        return bulletAmount;
    }

    public float getDamageAmount() {
        return damageAmount;
    }

    public float getSpeed() {
        return speed;
    }

    public float getGravity() {
        return gravity;
    }

    public float getFriction() {
        return friction;
    }

    public int getPierce() {
        return pierce;
    }
}
