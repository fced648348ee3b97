/*
 * Decides, for each player, how far the tablet is raised in third person, which pose it is held in
 * and which variant is shown. The local player is answered from TerminalController, or from a
 * preview pose while one is set. Other players are answered from appearance packets stored by
 * receive, with animation time measured from when the packet arrived plus the elapsed time the
 * packet reports. When a packet replaces an earlier one, the earlier entry's current pose becomes
 * the start of the next transition, so the pose eases over instead of jumping.
 */
package com.minefen.scp5ktacz.tablet.client.render;

import com.minefen.scp5ktacz.tablet.TabletVariant;
import com.minefen.scp5ktacz.tablet.client.TerminalController;
import com.minefen.scp5ktacz.tablet.client.pose.TerminalPoseConfig;
import com.minefen.scp5ktacz.tablet.compat.FoundationTabletAccess;
import com.minefen.scp5ktacz.tablet.core.AnimationMath;
import com.minefen.scp5ktacz.tablet.core.VisualPayload;
import com.minefen.scp5ktacz.tablet.network.TerminalMediaNetwork;
import com.minefen.scp5ktacz.tablet.state.TerminalSessions;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

/** Third-person appearance state; remote players without received data use the generic hold pose. */
public final class TerminalThirdPersonPose {
    /**
     * Keyed by player UUID and held to 512 entries; when it is full, an arbitrary other entry is
     * evicted.
     */
    private static final Map<UUID, Remote> REMOTE = new HashMap<>();
    /**
     * When non-null, the local player is shown fully raised in this pose.
     */
    private static TerminalPoseConfig.ScenePose preview;

    /**
     * sample indexes frames 0 to 5. start is the pose showing when the packet arrived, or null for
     * a player's first packet. stamp is the nanoTime of arrival.
     */
    private record Remote(TerminalMediaNetwork.Appearance data, TerminalPoseConfig.ScenePose[] frames,
                          TerminalPoseConfig.ScenePose start, long stamp) {}

    private TerminalThirdPersonPose() {}

    public static void preview(TerminalPoseConfig.ScenePose pose) {
        preview = pose;
    }

    private static boolean previewing(Player player) {
        return preview != null && player == Minecraft.m_91087_().f_91074_;
    }

    public static float amount(Player player) {
        if (previewing(player)) return 1.0F;
        // A player without a parked session is never raised, whatever data is stored. A parked
        // remote player with no data gets 1, to match the generic hold pose.
        if (!TerminalSessions.parked(player)) return 0.0F;
        if (player == Minecraft.m_91087_().f_91074_) {
            return TerminalController.thirdPersonRaise();
        }
        // DRAW rises and STOW falls through smooth of the fraction of drawMs or stowMs elapsed,
        // HOLSTER is 0, and any other mode is 1.
        Remote remote = REMOTE.get(player.m_20148_());
        if (remote == null) return 1.0F;
        return switch (remote.data.mode()) {
            case VisualPayload.DRAW -> (float) AnimationMath.smooth(elapsed(remote) / remote.data.drawMs());
            case VisualPayload.STOW -> (float) (1.0D - AnimationMath.smooth(elapsed(remote) / remote.data.stowMs()));
            case VisualPayload.HOLSTER -> 0.0F;
            default -> 1.0F;
        };
    }

    public static TerminalPoseConfig.ScenePose pose(Player player) {
        if (previewing(player)) return preview;
        if (player == Minecraft.m_91087_().f_91074_) return TerminalController.thirdPose();
        Remote remote = REMOTE.get(player.m_20148_());
        return remote == null ? TerminalPoseConfig.get().thirdHold : sample(remote);
    }

    public static TabletVariant variant(Player player) {
        if (player == Minecraft.m_91087_().f_91074_) {
            return TerminalController.busy()
                ? TerminalController.activeVariant() : FoundationTabletAccess.variant(player);
        }
        Remote remote = REMOTE.get(player.m_20148_());
        // Only a matching variant ordinal shows PROP_TABLET; other values, or no data, fall back
        // to TABLET.
        return remote != null && remote.data.variant() == TabletVariant.PROP_TABLET.ordinal()
            ? TabletVariant.PROP_TABLET : TabletVariant.TABLET;
    }

    /**
     * Milliseconds since arrival plus the sender's elapsedMs, so a viewer joining mid-animation
     * sees the right point. For example, a packet received 200 ms ago with elapsedMs 300 gives
     * 500.
     */
    private static double elapsed(Remote remote) {
        return (System.nanoTime() - remote.stamp) / 1_000_000.0D + remote.data.elapsedMs();
    }

    /**
     * The CAMERA blend and the default blend run over a fixed 350 ms from start, so a change of
     * mode eases from wherever the previous packet left the pose.
     */
    private static TerminalPoseConfig.ScenePose sample(Remote remote) {
        TerminalPoseConfig.ScenePose[] frames = remote.frames;
        double time = elapsed(remote);
        return switch (remote.data.mode()) {
            case VisualPayload.DRAW -> TerminalPoseConfig.ScenePose.sample(frames[1], frames[2], frames[0],
                time / remote.data.drawMs());
            case VisualPayload.STOW -> TerminalPoseConfig.ScenePose.sample(remote.start == null ? frames[0] : remote.start,
                frames[3], frames[4], time / remote.data.stowMs());
            case VisualPayload.CAMERA -> TerminalPoseConfig.ScenePose.blend(remote.start == null ? frames[0] : remote.start,
                frames[5], AnimationMath.smooth(time / 350.0D));
            case VisualPayload.HOLSTER -> frames[1];
            default -> remote.start == null ? frames[0]
                : TerminalPoseConfig.ScenePose.blend(remote.start, frames[0],
                AnimationMath.smooth(time / 350.0D));
        };
    }

    public static void receive(TerminalMediaNetwork.Appearance data) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.m_91403_() == null
            || minecraft.f_91074_.m_20148_().equals(data.player())) return;
        // Besides rejecting bad values, the bounds keep drawMs and stowMs at least 100, so the
        // divisions in amount and sample never divide by zero.
        if (data.mode() < 0 || data.mode() > 4 || data.elapsedMs() < 0 || data.elapsedMs() > 10_000
            || data.drawMs() < 100 || data.drawMs() > 3_000
            || data.stowMs() < 100 || data.stowMs() > 3_000
            || !VisualPayload.valid(data.poses())) return;
        if (REMOTE.size() >= 512 && !REMOTE.containsKey(data.player())) {
            REMOTE.remove(REMOTE.keySet().iterator().next());
        }
        Remote old = REMOTE.get(data.player());
        // The old entry is sampled before it is replaced, which captures its current pose as the
        // new start.
        TerminalPoseConfig.ScenePose start = old == null ? null : sample(old);
        REMOTE.put(data.player(), new Remote(data,
            TerminalPoseConfig.unpackThird(data.poses()), start, System.nanoTime()));
    }

    public static void forget(UUID player) {
        REMOTE.remove(player);
    }

    /**
     * Also drops the preview pose, so the local player returns to the controller's pose.
     */
    public static void clear() {
        REMOTE.clear();
        preview = null;
    }
}
