/*
 * Replaces the fixed-rate scheduling call in TaCZ's doShoot with a wrapper. The executor thread
 * only posts runs to the client main thread, and three atomics per scheduled task coordinate the
 * two threads. The returned future is the executor's real one, so TaCZ can still cancel it. Before
 * each executed run, the player's physical state is sent through Scp5kClientEvents.
 */
package com.minefen.scp5ktacz.mixin.client;

import com.minefen.scp5ktacz.MinefenScp5kTacz;
import com.minefen.scp5ktacz.client.Scp5kClientEvents;
import com.tacz.guns.client.gameplay.LocalPlayerShoot;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * 把 TaCZ 定时射击任务转交客户端主线程执行：同一时刻最多排队一个任务，
 * 任务出错或被 TaCZ 自行取消时停止整个调度。
 */
@Mixin(value = LocalPlayerShoot.class, remap = false)
public abstract class LocalPlayerShootMixin {
    @Redirect(
            method = "doShoot",
            at = @At(
                    value = "INVOKE",
                    target = "Ljava/util/concurrent/ScheduledExecutorService;"
                            + "scheduleAtFixedRate(Ljava/lang/Runnable;JJLjava/util/concurrent/TimeUnit;)"
                            + "Ljava/util/concurrent/ScheduledFuture;"
            )
    )
    private ScheduledFuture<?> minefen$scheduleSafely(
            ScheduledExecutorService executor,
            Runnable command,
            long initialDelay,
            long period,
            TimeUnit unit) {
        // Filled in only after scheduling returns; a run can fail before that, which is why
        // stopped is checked again below.
        final AtomicReference<ScheduledFuture<?>> futureRef = new AtomicReference<>();
        // Set when the timer thread posts a run and cleared on the main thread when that run ends.
        // Timer ticks that fire while a run is still waiting are dropped instead of piling up.
        final AtomicBoolean queued = new AtomicBoolean(false);
        // Once true, no further runs are posted, and runs already posted skip their work.
        final AtomicBoolean stopped = new AtomicBoolean(false);

        Runnable timerTask = () -> {
            // compareAndSet tests and sets the queued flag in one atomic step, so two timer ticks
            // cannot both post.
            if (stopped.get() || !queued.compareAndSet(false, true)) {
                return;
            }

            // Everything inside runs on the client main thread, not on the executor thread.
            Minecraft.m_91087_().execute(() -> {
                try {
                    // 停止后不再执行已排队的任务
                    if (!stopped.get()) {
                        if (Minecraft.m_91087_().f_91074_ != null) {
                            Scp5kClientEvents.sendPhysicalStateNow(Minecraft.m_91087_().f_91074_);
                        }
                        command.run();
                    }
                } catch (ClassCastException exception) {
                    // A ClassCastException from TaCZ's doShoot lambda is treated as TaCZ ending
                    // its own schedule and stops it quietly. Any other ClassCastException is
                    // rethrown, and the schedule is not stopped.
                    if (!isKnownTaCZSelfCancel(exception)) {
                        throw exception;
                    }
                    minefen$cancel(stopped, futureRef);
                } catch (RuntimeException exception) {
                    // Any other runtime failure stops the schedule and is logged instead of
                    // reaching the main thread.
                    minefen$cancel(stopped, futureRef);
                    MinefenScp5kTacz.LOGGER.error("TaCZ client shooting task failed", exception);
                } finally {
                    // Cleared in every outcome, including a rethrow, so the next timer tick can
                    // post again.
                    queued.set(false);
                }
            });
        };

        ScheduledFuture<?> future = executor.scheduleAtFixedRate(
                timerTask,
                initialDelay,
                period,
                unit);
        futureRef.set(future);
        // Covers a run that stopped the task before futureRef was set: minefen$cancel found no
        // future then, so it is cancelled here.
        if (stopped.get()) {
            future.cancel(false);
        }
        return future;
    }

    /**
     * Cancels with false, so a run already in progress is not interrupted. If no future is known
     * yet, the stopped flag alone blocks later runs.
     */
    private static void minefen$cancel(
            AtomicBoolean stopped,
            AtomicReference<ScheduledFuture<?>> futureRef) {
        stopped.set(true);
        ScheduledFuture<?> future = futureRef.get();
        if (future != null) {
            future.cancel(false);
        }
    }

    /**
     * Matches any stack frame whose class is LocalPlayerShoot and whose method name begins with
     * lambda$doShoot$, so it relies on TaCZ's doShoot lambdas keeping that naming.
     */
    private static boolean isKnownTaCZSelfCancel(ClassCastException exception) {
        for (StackTraceElement element : exception.getStackTrace()) {
            if (LocalPlayerShoot.class.getName().equals(element.getClassName())
                    && element.getMethodName().startsWith("lambda$doShoot$")) {
                return true;
            }
        }
        return false;
    }
}
