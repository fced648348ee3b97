// Stand-in for Minecraft 1.20.1 net.minecraft.client.model.geom.EntityModelSet (SRG names): the baked entity model layers (the player model is built by its renderer).
package net.minecraft.client.model.geom;

public class EntityModelSet {
}
