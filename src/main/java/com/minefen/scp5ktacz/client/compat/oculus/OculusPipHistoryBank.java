/*
 * Static, unsynchronized two-slot store of OculusPipHistorySnapshot objects. begin stores the
 * normal snapshot and restores any retained PiP one; finish closes the old PiP snapshot, keeps the
 * new one and restores the normal one; clearAll closes both and purges the shared backup pool.
 */
package com.minefen.scp5ktacz.client.compat.oculus;

/**
 * Holds one pending normal-camera snapshot and one retained PiP snapshot.
 */
public final class OculusPipHistoryBank {
    private static OculusPipHistorySnapshot normalSnapshot;
    private static OculusPipHistorySnapshot pipSnapshot;

    private OculusPipHistoryBank() {
    }

    /**
     * Closing a pending normal snapshot first returns its backups to the pool, so begin twice
     * without finish keeps nothing stale. The retained PiP snapshot is restored once and dropped.
     */
    public static void begin(OculusPipHistorySnapshot normal) {
        close(normalSnapshot);
        normalSnapshot = normal;
        if (pipSnapshot != null) {
            pipSnapshot.restore();
            pipSnapshot = null;
        }
    }

    /**
     * Replaces the retained PiP state and restores the normal snapshot.
     */
    public static void finish(OculusPipHistorySnapshot nextPip) {
        close(pipSnapshot);
        pipSnapshot = nextPip;
        restoreNormal();
    }

    public static void restoreNormal() {
        if (normalSnapshot != null) {
            // The slot is cleared even if restore throws, so a failed restore is not tried again.
            try {
                normalSnapshot.restore();
            } finally {
                normalSnapshot = null;
            }
        }
    }

    public static void clearAll() {
        close(normalSnapshot);
        close(pipSnapshot);
        normalSnapshot = null;
        pipSnapshot = null;
        OculusPipHistorySnapshot.purgePool();
    }

    private static void close(OculusPipHistorySnapshot snapshot) {
        if (snapshot != null) {
            snapshot.close();
        }
    }
}
