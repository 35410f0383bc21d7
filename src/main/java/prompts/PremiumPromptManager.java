/*
 * Holds the state the premium prompts share: the activity, preferences, host, a PromptTimer for
 * scheduling and an interstitial ad holder. The dialog listeners in this package reach back into
 * it, clearing promptShowing on dismiss and calling recordShown after a button choice. recordShown
 * pushes the timer's next show time forward by the configured repeat hours and stores the timer
 * state as JSON under the timer's key. For prompts that were not dismissed, it also counts the
 * showing and stamps the interstitial show time.
 */
package prompts;

import android.app.Activity;

import com.galsatro.applock.ui.activities.MainActivity.PremiumPromptHost;

import app.lock.AppPrefs;
import applist.PromptTimer;
import lockui.InterstitialAdHolder;

import org.json.JSONException;
import org.json.JSONObject;

public final class PremiumPromptManager {
    public interface PromptHost {}

    public final Activity activity;
    public final PromptTimer timing;
    public final AppPrefs prefs;
    public final PromptHost host;
    public final InterstitialAdHolder interstitial;
    public boolean promptShowing = false;

    public PremiumPromptManager(Activity activity, AppPrefs preferences, PremiumPromptHost host) {
        this.activity = activity;
        this.prefs = preferences;
        this.host = host;
        this.timing = new PromptTimer(activity);

        this.interstitial = new InterstitialAdHolder(activity, preferences, new PromptCallbackAdapter(this));
    }

    /**
     * Schedules the next prompt; unless dismissed, also counts the showing and stores the
     * interstitial show time.
     */
    public static void recordShown(PremiumPromptManager manager, boolean dismissed) {
        PromptTimer timer = manager.timing;
        long currentTimeMillis = System.currentTimeMillis();
        // 3600000 ms is one hour; e.g. repeatHours 24 puts the next time 86,400,000 ms after now.
        long nextTime = timer.config.repeatHours * 3600000L + currentTimeMillis;
        PromptTimer.ShowState state = timer.state;
        state.nextTimeToShow = nextTime;
        if (!dismissed) {
            state.shownCount++;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("shownCount", state.shownCount);
            object.put("nextTimeToShow", state.nextTimeToShow);
        } catch (JSONException e) {}
        String json = object.toString();
        state.prefs.putString(state.key, json);
        if (!dismissed) {
            long now = System.currentTimeMillis();
            manager.interstitial.settings.putLong("interstitialShowTime", now);
        }
    }

}
