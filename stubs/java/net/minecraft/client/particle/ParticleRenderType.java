// Stand-in for Minecraft 1.20.1 net.minecraft.client.particle.ParticleRenderType (SRG names): particle sheet kinds, as tokens (particles are not drawn).
package net.minecraft.client.particle;

public interface ParticleRenderType {
    ParticleRenderType f_107431_ = new ParticleRenderType() {};
}
