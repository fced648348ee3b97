// Stand-in for Minecraft 1.20.1 net.minecraft.client.player.LocalPlayer (SRG names): the client's own player, moved by its Input each tick.
package net.minecraft.client.player;

import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener f_108617_;
    public Input f_108618_ = new Input();
    protected final Minecraft f_108619_;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection) {
        super(level, connection.m_105144_());
        f_108619_ = minecraft;
        f_108617_ = connection;
    }

    private int lastSentSlot = -1;

    // tick, then tell the server where the player is and which slot it holds
    @Override
    public void m_8119_() {
        super.m_8119_();
        int slot = m_150109_().f_35977_;
        if (slot != lastSentSlot) f_108617_.m_104955_(new ServerboundSetCarriedItemPacket(lastSentSlot = slot));
        f_108617_.m_104955_(new ServerboundMovePlayerPacket(m_20182_(), m_146908_(), m_146909_(), m_20096_(), m_20142_(), m_6144_()));
    }

    public boolean m_108635_() {
        return m_6047_();
    }

    @Override
    public void m_8107_() {
        m_20260_(f_108618_.f_108573_);
        f_108618_.m_214106_(m_108635_(), 0.3F);
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, f_108618_));
        if (m_6117_() && !m_20159_()) {
            f_108618_.f_108566_ *= 0.2F;
            f_108618_.f_108567_ *= 0.2F;
        }
        // sprint starts with the sprint key while moving forward and ends with the forward input
        if (!m_20142_() && f_108618_.f_108567_ >= 0.8F && !m_6117_() && f_108619_.f_91066_.f_92091_.m_90857_()) m_6858_(true);
        if (m_20142_() && f_108618_.f_108567_ < 0.8F) m_6858_(false);
        super.m_8107_();
    }

    // the impulses the living-entity step moves by
    @Override
    protected void m_6140_() {
        super.m_6140_();
        f_20900_ = f_108618_.f_108566_;
        f_20902_ = f_108618_.f_108567_;
        f_20899_ = f_108618_.f_108572_;
    }

    @Override
    public boolean m_7578_() {
        return true;
    }
}
