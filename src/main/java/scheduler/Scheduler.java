package scheduler;

import androidx.annotation.NonNull;

import app.work.dao.WorkSpec;

/**
 * A scheduler that work is handed to.
 */
public interface Scheduler {

    /**
     * Schedules work for execution.
     *
     * @param workSpecs List of {@link WorkSpec}s to be scheduled.
     */
    void schedule(@NonNull WorkSpec... workSpecs);

    /**
     * Cancels work with the given id.
     *
     * @param workSpecId The {@link WorkSpec} id to cancel
     */
    void cancel(@NonNull String workSpecId);

    /**
     * Schedulers hands capped work to enabled schedulers and the full eligible list to disabled
     * ones.
     */
    boolean isEnabled();
}
