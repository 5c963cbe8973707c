// Stand-in for the AppsFlyer SDK: the listener that hears of attribution failures.
package com.appsflyer;

public interface AppsFlyerConversionListener {
    void onAttributionFailure(String error);
}
