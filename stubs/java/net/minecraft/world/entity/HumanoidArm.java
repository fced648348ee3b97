// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.HumanoidArm: the main arm (always the right one here).
package net.minecraft.world.entity;

public enum HumanoidArm {
    RIGHT
}
