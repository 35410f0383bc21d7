package app.intruders;

/**
 * A fragment that rereads permission-dependent state when the activity gets a result back.
 */
public interface PermissionResultHandler {
    void refresh();
}
