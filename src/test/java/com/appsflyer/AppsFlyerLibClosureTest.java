/*
 * Checks how the attribution closure keeps deep-link results as JSON in the "appsflyer-data"
 * preferences under "deeplinkAttribution". The closure shares the attribution map with the test,
 * so entries put in the map before a call are part of what gets kept. Each test runs on a fresh
 * Robolectric application.
 */
package com.appsflyer;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerLibClosureTest {
    Context context = RuntimeEnvironment.getApplication();
    Map<String, String> attribution = new HashMap<>();
    AppsFlyerLibClosure closure = new AppsFlyerLibClosure(AppsFlyerLib.getInstance(), attribution, new WeakReference<>(context));

    /**
     * Falls back to "{}" so that, when nothing was kept, a test sees an empty object of length 0
     * rather than a parse error.
     */
    JSONObject kept() throws Exception {
        return new JSONObject(context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE).getString("deeplinkAttribution", "{}"));
    }

    @Test
    public void deepLinkDataIsMergedAndKept() throws Exception {
        attribution.put("media_source", "ads");
        Map<String, String> deepLink = new HashMap<>();
        deepLink.put("link", "app://open");
        closure.ˎ(deepLink);

        assertEquals("ads", kept().getString("media_source"));
        assertEquals("app://open", kept().getString("link"));
    }

    @Test
    public void failureIsKeptAndReportedOnlyToAListener() throws Exception {
        attribution.put("media_source", "ads");
        // The listener field ͺ is static and shared across tests. Clearing it makes the first
        // failure run with no listener, and that must leave the store empty.
        AppsFlyerLib.ͺ = null;
        closure.ˋ("none");
        assertEquals(0, kept().length());

        String[] heard = new String[1];
        AppsFlyerLib.ͺ = error -> heard[0] = error;
        // With a listener set, the error reaches it and the attribution map is kept as well.
        closure.ˋ("timeout");
        assertEquals("timeout", heard[0]);
        assertEquals("ads", kept().getString("media_source"));
    }
}
