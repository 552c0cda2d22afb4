// Stand-in for Umeng's game analytics: nothing is sent. It keeps the app key and channel it was
// given and whether the game is in the foreground.
package com.umeng.analytics.mobclick.game;

import android.content.Context;

public class MobClickCppHelper {
    public static String appKey;
    public static String channel;
    public static boolean resumed;

    public static void init(Context context, String appkey, String channel) {
        MobClickCppHelper.appKey = appkey;
        MobClickCppHelper.channel = channel;
    }

    public static void onResume(Context context) {
        resumed = true;
    }

    public static void onPause(Context context) {
        resumed = false;
    }
}
