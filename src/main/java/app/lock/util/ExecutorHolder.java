/*
 * Holds one bounded thread pool, created when the class loads, on which ConditionWatcher runs its
 * polling.
 */
package app.lock.util;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicInteger;

public final class ExecutorHolder {
    public static final java.util.concurrent.ThreadPoolExecutor executor;

    static {
        int cores = Runtime.getRuntime().availableProcessors();
        // Core threads are cores minus one, kept between 2 and 4; for example, 8 cores give 4 core
        // threads and 17 maximum threads.
        int coreSize = Math.max(2, Math.min(cores - 1, 4));
        executor = new java.util.concurrent.ThreadPoolExecutor(coreSize, cores * 2 + 1, 30L,
                java.util.concurrent.TimeUnit.SECONDS, new java.util.concurrent.LinkedBlockingQueue<Runnable>(128),
                new java.util.concurrent.ThreadFactory() {
                    public final AtomicInteger count = new AtomicInteger(1);

                    @Override
                    public Thread newThread(@NonNull Runnable r) {
                        return new Thread(r, "UI EXECUTOR #" + count.getAndIncrement());
                    }
                });
        // Idle core threads also end after 30 s.
        executor.allowCoreThreadTimeOut(true);
    }
}
