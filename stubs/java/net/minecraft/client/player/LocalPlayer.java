// Stand-in for Minecraft 1.20.1 net.minecraft.client.player.LocalPlayer (SRG names): the client's own player, moved by its Input each tick.
package net.minecraft.client.player;

import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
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

    // the stack leaves the selected slot at once; the server drops its own copy
    public boolean m_108700_(boolean all) {
        ItemStack removed = m_150109_().m_182403_(all);
        f_108617_.m_104955_(new ServerboundPlayerActionPacket(all ? ServerboundPlayerActionPacket.Action.DROP_ALL_ITEMS
                : ServerboundPlayerActionPacket.Action.DROP_ITEM, new BlockPos(0, 0, 0), Direction.DOWN));
        return !removed.m_41619_();
    }

    // the server's health for this player
    public void m_108760_(float health) {
        m_21153_(health);
    }

    // an action-bar message goes over the hotbar, any other to the chat
    @Override
    public void m_5661_(net.minecraft.network.chat.Component message, boolean actionBar) {
        if (actionBar) f_108619_.f_91065_.m_93063_(message, false);
        else System.out.println("[CHAT] " + message.getString());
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
