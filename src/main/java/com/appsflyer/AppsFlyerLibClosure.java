/*
 * Implements p.a by merging deep link data into an attribution map and storing it as JSON under
 * "deeplinkAttribution" through AppsFlyerLib.access$2900. The context is held weakly, and nothing
 * is written once it has been collected.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLibClosure implements p.a {
    private AppsFlyerLib lib;
    private Map attributionData;
    private WeakReference contextRef;

    AppsFlyerLibClosure(AppsFlyerLib lib, Map attributionData, WeakReference contextRef) {
        this.lib=lib;
        this.attributionData=attributionData;
        this.contextRef=contextRef;
    }

    @Override
    public final void ˎ(Map<String, String> deepLinkData) {
        for (String key : deepLinkData.keySet()) {
            attributionData.put(key, deepLinkData.get(key));
        }
        sendAttribution(attributionData);
        AppsFlyerLib.access$4400(attributionData);
    }

    @Override
    public final void ˋ(String error) {
        if(AppsFlyerLib.ͺ!=null){
            sendAttribution(attributionData);
            AppsFlyerLib.ͺ.onAttributionFailure(error);
        }
    }

    private void sendAttribution(Map<String, String> attributionData) {
        if(contextRef.get()!=null) {
            String userPrefsAttribution = new JSONObject(attributionData).toString();
            AppsFlyerLib.access$2900((Context) contextRef.get(), "deeplinkAttribution", userPrefsAttribution);
        }
    }
}
