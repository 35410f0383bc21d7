// Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk): receives attribution data. The
// stand-in has no attribution server, so it never calls it.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
