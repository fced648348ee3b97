// Stand-in for TACZ 1.1.x com.tacz.guns.client.gameplay.LocalPlayerDataHolder: the local player's client gun state
// and the timer thread that runs shots.
package com.tacz.guns.client.gameplay;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class LocalPlayerDataHolder {
    public static final ScheduledExecutorService SCHEDULED_EXECUTOR_SERVICE = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "tacz-shoot-timer");
        thread.setDaemon(true);
        return thread;
    });
    public volatile long clientShootTimestamp = -1L;
    public boolean clientIsAiming = false;
    public float clientAimingProgress = 0;
    public float clientOldAimingProgress = 0;
    public long clientAimingTimestamp = -1L;
}
