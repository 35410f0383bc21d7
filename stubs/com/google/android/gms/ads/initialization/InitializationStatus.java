// Stand-in for Google Mobile Ads (play-services-ads): the outcome of initialization. The
// stand-in has no mediation adapters, so there is nothing to report.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
