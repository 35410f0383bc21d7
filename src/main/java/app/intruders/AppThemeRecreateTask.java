/*
 * Recreates the activity held by its AppThemeListener when the delayed post fires, rebuilding the
 * screen under the stored theme.
 */
package app.intruders;

public final class AppThemeRecreateTask implements Runnable {
    public final AppThemeListener listener;

    public AppThemeRecreateTask(final AppThemeListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.activity.recreate();
    }
}
