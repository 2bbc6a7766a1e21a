// Stand-in for the Umeng analytics SDK (not served by any registry): nothing is reported.
package com.umeng.analytics;

public class MobclickAgent {
    public static void onProfileSignIn(String id) {
    }
}
