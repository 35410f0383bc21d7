package lockui;

import android.app.Activity;

import app.lock.AppPrefs;
import prompts.PromptCallbackAdapter;

public final class InterstitialAdHolder {
    public final Activity activity;
    public final AppPrefs settings;
    public final AdOwner owner;
    public v4.a_2 ad = null;
    public m4.f_2 callback = null;

    public InterstitialAdHolder(
            Activity activity,
            AppPrefs settings,
            PromptCallbackAdapter owner) {
        this.activity = activity;
        this.settings = settings;
        this.owner = owner;
    }

    public interface AdOwner {
    }
}
