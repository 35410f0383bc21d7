package app.threads;

import androidx.annotation.NonNull;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Every thread gets the same name, so names do not tell threads apart. Each runnable runs as
 * given.
 */
public final class NamedThreadFactory implements ThreadFactory {

    public final ThreadFactory defaultThreadFactory;
    public final String threadName;

    public NamedThreadFactory(@NonNull final String threadName) {
        this.defaultThreadFactory = Executors.defaultThreadFactory();
        this.threadName = threadName;
    }

    @NonNull
    @Override
    public final Thread newThread(@NonNull final Runnable runnable) {
        // The default factory keeps its non-daemon, normal-priority threads.
        final Thread thread = defaultThreadFactory.newThread(runnable);
        thread.setName(threadName);

        return thread;
    }
}
