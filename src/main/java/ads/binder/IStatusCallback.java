/*
 * Callback with one method that takes no arguments; unlike IAdCallbacks, it does not extend
 * IInterface.
 */
package ads.binder;

public interface IStatusCallback
{
    void onStatus();
}
