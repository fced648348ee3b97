// Stand-in for Minecraft 1.20.1 net.minecraft.world.damagesource.DamageType: a data-driven kind of damage, known by its
// registry key and tags (its message id and exhaustion are not used here).
package net.minecraft.world.damagesource;

public class DamageType {
    public DamageType(String msgId, float exhaustion) {
    }
}
