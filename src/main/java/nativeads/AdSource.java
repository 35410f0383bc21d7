package nativeads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;

/**
 * Loads native ads for a list and keeps them until they are removed or the source is cleared.
 */
public final class AdSource {
    public final Context context;
    public final ArrayList<NativeAd> ads = new ArrayList<>();
    /** Run after an ad was added to ads. */
    public Runnable onLoaded;
    public boolean cleared;

    public AdSource(Context context) {
        this.context = context;
    }

    /** Asks for one ad; with no fill the source stays as it is. */
    public void load() {
        AdLoader loader = new AdLoader.Builder(context, "ca-app-pub-0000000000000000/0000000000")
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        if (cleared) {
                            nativeAd.destroy();
                            return;
                        }
                        ads.add(nativeAd);
                        if (onLoaded != null) {
                            onLoaded.run();
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                    }
                })
                .build();
        loader.loadAd(new AdRequest.Builder().build());
    }

    /** Destroys the kept ads; ads that arrive later are destroyed at once. */
    public void clear() {
        cleared = true;
        for (NativeAd ad : ads) {
            ad.destroy();
        }
        ads.clear();
    }
}
