// Stand-in for the AppsFlyer SDK: the deep-link callback that AppsFlyerLibClosure implements.
package com.appsflyer;

import java.util.Map;

final class p {
    interface a {
        void ˎ(Map<String, String> deepLinkData);

        void ˋ(String error);
    }
}
