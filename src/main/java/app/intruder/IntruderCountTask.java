/*
 * Counts saved intruder shots off the main thread and, above 20, offers premium once per prompt
 * cycle. doInBackground counts the entries in the intruder directory. onPostExecute runs on the UI
 * thread, checks the manager's promptShowing flag and shows a yes/no dialog. Dismissing the dialog
 * saves a timestamp, and choosing yes shows premium info.
 */
package app.intruder;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.galsatro.applock.R;

import prompts.SaveSelfieTimestampListener;
import prompts.SelfieLimitCallback;
import prompts.ShowPremiumInfoFromPrefsListener;
import prompts.PremiumPromptManager;

public final class IntruderCountTask extends AsyncTask<Void, Void, Integer> {

    /**
     * Typed as CameraUtils.Listener, but the constructor accepts only a SelfieLimitCallback, so
     * the cast in onPostExecute holds.
     */
    public final CameraUtils.Listener callback;
    public final Context context;

    public IntruderCountTask(Activity activity, SelfieLimitCallback callback) {
        this.context = activity;
        this.callback = callback;
    }

    @Override
    public Integer doInBackground(Void... params) {
        final String[] names =
                CameraUtils.getIntruderDirectory(context).list();
        // Every entry is counted, not only .jpg files; a null list, such as for an unreadable
        // directory, counts as 0.
        return names == null ? 0 : names.length;
    }

    @Override
    public void onPostExecute(Integer count) {
        super.onPostExecute(count);

        final SelfieLimitCallback limitCallback = (SelfieLimitCallback) callback;
        // Exactly 20 shots does not prompt; 21 does.
        if (count > 20) {
            final PremiumPromptManager manager = limitCallback.owner;
            if (!manager.promptShowing) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(manager.activity);
                    builder.setMessage(R.string.msg_too_much_intruder_selfies);
                    builder.setNegativeButton(R.string.btn_no, null);
                    builder.setOnDismissListener(new SaveSelfieTimestampListener(limitCallback));
                    builder.setPositiveButton(R.string.btn_yes, new ShowPremiumInfoFromPrefsListener(limitCallback));
                    builder.show();
                    // Set only after show returns, so if show throws, the flag stays false and a
                    // later run can try again.
                    manager.promptShowing = true;
                } catch (Exception ignored) {
                }
            }
        }
    }
}
