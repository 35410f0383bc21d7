/*
 * Recreates the activity held by its DarkThemeModeListener when the delayed post fires, so the
 * screen is rebuilt under the stored mode.
 */
package app.intruders;

public final class DarkThemeRecreateTask implements Runnable {
    public final DarkThemeModeListener listener;

    public DarkThemeRecreateTask(final DarkThemeModeListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.activity.recreate();
    }
}
