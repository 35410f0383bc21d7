// Test hook of the Google Mobile Ads stand-in (not part of the real SDK): how many ads the app
// asked for, by kind. Only tests call it.
package com.google.android.gms.ads;

public final class AdsStandin {
    private static int nativeRequests;
    private static int interstitialRequests;

    private AdsStandin() {
    }

    /** Native ads asked for through AdLoader.loadAd. */
    public static synchronized int nativeRequests() {
        return nativeRequests;
    }

    /** Full-screen ads asked for through InterstitialAd.load. */
    public static synchronized int interstitialRequests() {
        return interstitialRequests;
    }

    public static synchronized void reset() {
        nativeRequests = 0;
        interstitialRequests = 0;
    }

    static synchronized void recordNative() {
        nativeRequests++;
    }

    public static synchronized void recordInterstitial() {
        interstitialRequests++;
    }
}
