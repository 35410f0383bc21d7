// Stand-in for Google Mobile Ads (play-services-ads): why an ad load failed. Every load here
// fails with code 3, "No fill.".
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
