// Stand-in for the AppsFlyer SDK, an attribution service: only the members that MainActivity and
// AppsFlyerLibClosure call, under the names the closure spells. Nothing is sent anywhere.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    static AppsFlyerConversionListener ͺ;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setCollectIMEI(boolean collect) {
    }

    public void setCollectAndroidID(boolean collect) {
    }

    public void startTracking(Application application, String devKey) {
    }

    // Keeps the value under the key in the app's preferences.
    static void access$2900(Context context, String key, String value) {
        context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    // Hands the attribution data on to the SDK's own reporting, which this stand-in has not.
    static void access$4400(Map attributionData) {
    }
}
