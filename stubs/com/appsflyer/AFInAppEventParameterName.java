// Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk): names of event parameters.
package com.appsflyer;

public class AFInAppEventParameterName {
    public static final String REVENUE = "af_revenue";
    public static final String CURRENCY = "af_currency";
}
