package lockui;

import prompts.PromptCallbackAdapter;

public final class InterstitialShowCallback extends m4.d_2 {
    public final InterstitialAdHolder owner;

    public InterstitialShowCallback(InterstitialAdHolder owner) {
        this.owner = owner;
        super();
    }

    @Override
    public final void a() {
        owner.ad = null;
        owner.callback = null;

        ((PromptCallbackAdapter) owner.owner).prompt.inProgress = false;
    }

    @Override
    public final void c() {
        ((PromptCallbackAdapter) owner.owner).prompt.inProgress = false;
    }

    @Override
    public final void d() {
    }

    @Override
    public final void f() {
        long currentTimeMillis = System.currentTimeMillis();
        owner.settings.putLong("interstitialShowTime", currentTimeMillis);
    }
}
