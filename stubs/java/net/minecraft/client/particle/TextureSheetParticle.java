// Stand-in for Minecraft 1.20.1 net.minecraft.client.particle.TextureSheetParticle (SRG names): a quad particle picking its sprite from its sprite set (not drawn).
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends SingleQuadParticle {
    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    protected void m_108337_(TextureAtlasSprite sprite) {
    }

    public void m_108339_(SpriteSet sprites) {
        if (m_107276_()) m_108337_(sprites.m_5819_(f_107224_, f_107225_));
    }
}
