/*
 * An AdListener that ignores ad clicks and load failures and leaves other events to AdListener's
 * defaults.
 */
package lockui;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public final class SilentAdCallback extends AdListener {
    @Override
    public final void onAdClicked() {
    }

    @Override
    public final void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
    }
}
