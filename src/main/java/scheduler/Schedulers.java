/*
 * Picks eligible work from the database and hands it to the schedulers. Inside one transaction it
 * reads work capped by the configured limit, halved on API 23, and all eligible work without the
 * cap, and stamps the capped set with the current time. After the commit, enabled schedulers get
 * the capped set and disabled ones get the full set.
 */
package scheduler;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.impl.WorkDatabase;

import app.work.dao.WorkSpec;
import app.work.dao.WorkSpecDao;

import logging.Logger;

import java.util.List;

/**
 * Hands eligible work to each {@link Scheduler}.
 */

public final class Schedulers {

    public static final String TAG = Logger.createTag("Schedulers");

    public static void schedule(
            @NonNull Configuration configuration,
            @NonNull WorkDatabase workDatabase,
            List<Scheduler> schedulers) {
        // A null or empty list returns before the database is touched.
        if (schedulers == null || schedulers.size() == 0) {
            return;
        }

        List<WorkSpec> eligibleWorkSpecs;
        List<WorkSpec> allEligibleWorkSpecs;

        WorkSpecDao workSpecDao = workDatabase.workSpecDao();
        workDatabase.beginTransaction();
        try {
            // Only half the limit is used on API level 23.
            int      maxSchedulerLimit = Build.VERSION.SDK_INT == 23
                    ?  configuration.h / 2
                    : configuration.h;

            // WorkSpecs within the scheduler limit.
            eligibleWorkSpecs =
                    workSpecDao.getEligibleWorkSpecs(maxSchedulerLimit);

            // WorkSpecs without the scheduler limit.
            allEligibleWorkSpecs = workSpecDao.getAllEligibleWorkSpecs();

            if (eligibleWorkSpecs != null && eligibleWorkSpecs.size() > 0) {
                long now = System.currentTimeMillis();

                // Stamp each eligible WorkSpec with the current time.
                for (WorkSpec workSpec : eligibleWorkSpecs) {
                    // All stamps share the single now value taken before the loop, so the work
                    // scheduled in one call carries identical enqueue times.
                    workSpecDao.setLastEnqueueTime(workSpec.id, now);
                }
            }
            // Without this call, endTransaction rolls back the enqueue-time stamps.
            workDatabase.setTransactionSuccessful();
        } finally {
            workDatabase.endTransaction();
        }

        // Scheduling runs only after endTransaction, so the schedulers are called outside the
        // database transaction.
        if (eligibleWorkSpecs != null && eligibleWorkSpecs.size() > 0) {
            WorkSpec[] eligibleArray = eligibleWorkSpecs.toArray(
                    new WorkSpec[eligibleWorkSpecs.size()]);
            // Delegate to the underlying schedulers.
            for (Scheduler scheduler : schedulers) {
                if (scheduler.isEnabled()) {
                    scheduler.schedule(eligibleArray);
                }
            }
        }

        if (allEligibleWorkSpecs != null && allEligibleWorkSpecs.size() > 0) {
            WorkSpec[] enqueuedArray = allEligibleWorkSpecs.toArray(
                    new WorkSpec[allEligibleWorkSpecs.size()]);
            // Delegate to the underlying schedulers.
            for (Scheduler scheduler : schedulers) {
                // Only disabled schedulers get the uncapped set, and isEnabled is checked again
                // for each scheduler on this second pass.
                if (!scheduler.isEnabled()) {
                    scheduler.schedule(enqueuedArray);
                }
            }
        }
    }
}
