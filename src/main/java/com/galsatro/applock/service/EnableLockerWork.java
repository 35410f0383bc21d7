/*
 * WorkManager task that writes a fresh locker activation state with activationState 0 and
 * activationSource 1, calls persistAndNotify, and reports success.
 */
package com.galsatro.applock.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class EnableLockerWork extends Worker {

    public final Context context;

    public EnableLockerWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        // The state is built new from the worker's context and both fields are set before
        // persisting. The work returns Success unconditionally, so it is never retried.
        LockerService.ActivationState state = new LockerService.ActivationState(context);
        state.activationState = 0L;
        state.activationSource = 1L;
        state.persistAndNotify();
        return new ListenableWorker.Result.Success();
    }
}
