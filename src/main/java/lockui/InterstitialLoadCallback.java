package lockui;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import com.galsatro.applock.ui.activities.MainActivity;

import prompts.PremiumPromptManager;
import prompts.PromptCallbackAdapter;

public final class InterstitialLoadCallback extends v4.b_2 {
    public final InterstitialAdHolder owner;

    public InterstitialLoadCallback(InterstitialAdHolder owner) {
        this.owner = owner;
        super();
    }

    @Override
    public final void b(@NonNull m4.k_2 loadAdError) {
        owner.ad = null;
        owner.callback = null;

        ((PromptCallbackAdapter) owner.owner).prompt.inProgress = false;
    }

    @Override
    public final void e(@NonNull Object loaded) {
        v4.a_2 ad = (v4.a_2) loaded;
        owner.ad = ad;
        owner.callback = null;

        PromptCallbackAdapter adapter = (PromptCallbackAdapter) owner.owner;
        ComponentActivity activity = ((MainActivity.PromptHost) adapter.prompt.host).this$0;
        // Revalidate if we still can show at this point
        if (activity.r.b.b(Lifecycle.State.RESUMED)) {
            PremiumPromptManager.recordShown(adapter.prompt, true);
            owner.ad.c(new InterstitialShowCallback(owner));
            owner.ad.e(owner.activity);
        } else {
            adapter.prompt.inProgress = false;
        }
    }
}
