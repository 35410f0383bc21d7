/*
 * Polls a caller-supplied condition on the shared thread pool every 100 ms and, once it holds,
 * calls back on the main thread. Construction starts polling at once, and cancelling pollingTask
 * stops it.
 */
package app.lock.util;

import android.os.AsyncTask;

public final class ConditionWatcher {
    public final PollingTask pollingTask;

    public ConditionWatcher(PollCallback callback) {
        pollingTask = new PollingTask(callback);
        pollingTask.executeOnExecutor(ExecutorHolder.executor);
    }

    public static final class PollingTask extends AsyncTask<Void, Void, Boolean> {
        public final PollCallback callback;

        public PollingTask(PollCallback callback) {
            this.callback = callback;
        }

        @Override
        public final Boolean doInBackground(Void... aVoid) {
            // Cancelling with interruption cuts the sleep short. The exception is swallowed, so
            // the condition is checked once more before the loop exits.
            while (!isCancelled()) {
                try {
                    Thread.sleep(100);
                } catch (Exception ignored) {
                }
                if (callback.checkCondition()) {
                    return true;
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Boolean condition) {
            super.onPostExecute(condition);

            // A null result comes from cancellation, so only a met condition triggers the
            // callback.
            if (condition != null && condition)
                callback.onConditionMet();
        }
    }

    public interface PollCallback {
        boolean checkCondition();

        void onConditionMet();
    }
}
