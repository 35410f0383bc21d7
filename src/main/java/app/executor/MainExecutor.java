/*
 * post passes each runnable to a SerialExecutor that wraps the ExecutorService given to the
 * constructor. The class also holds a main-looper Handler and a Scheduler built with this
 * instance.
 */
package app.executor;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;

import tasks.SerialExecutor;

public final class MainExecutor implements TaskRunner
{
    @NonNull
    public final SerialExecutor executor;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Field initializers run before the constructor body, so when Scheduler receives this,
     * executor is still null.
     */
    @NonNull
    public final Scheduler scheduler = new Scheduler(this);

    public final void post(Runnable runnable)
    {
        executor.execute(runnable);
    }

    public MainExecutor(@NonNull ExecutorService serviceExecutor)
    {
        executor = new SerialExecutor(serviceExecutor);
    }

}
