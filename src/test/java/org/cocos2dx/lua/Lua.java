/*
 * Shared helpers for the Robolectric tests: launch starts a fresh AppActivity, connect and
 * installWeChat shape what the shadow system services report, and await and got read what Lua
 * received from Cocos2dxLuaJavaBridge.LOG. An answer to Lua can come from another thread or from a
 * task posted to the main looper, so waitFor alternates idling the main looper with short sleeps.
 * LOG is cleared only by launch, so a test must launch before it awaits, and callback ids should
 * be unique within a test.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

/** What the tests share: the game started as the launcher starts it, and what Lua got. */
public class Lua {
    /** Starts the launcher activity of the app, as the launcher does. */
    public static ActivityController<AppActivity> launch() {
        // Clearing first keeps entries left by an earlier test in the same JVM from answering this
        // test's callback ids.
        Cocos2dxLuaJavaBridge.LOG.clear();
        AppActivity.myBroadcastReceiver = null; // a new process has none
        // Taken from the package manager, so the activity starts with the launcher intent the
        // manifest declares.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup drives create, start, postCreate, resume and visible, in that order.
        return Robolectric.buildActivity(AppActivity.class, intent).setup();
    }

    /** Makes WIFI or mobile (ConnectivityManager.TYPE_*) the connected network, or none for -1. */
    public static void connect(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both networks are always registered and only the chosen one is connected. For example,
        // connect(TYPE_MOBILE) gives a disconnected wifi info, a connected mobile info, and mobile
        // as the active network; any other type, such as -1, leaves both disconnected and no
        // active network.
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, type);
        NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, type);
        shadowOf(cm).setActiveNetworkInfo(type == ConnectivityManager.TYPE_WIFI ? wifi
                : type == ConnectivityManager.TYPE_MOBILE ? mobile : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
    }

    private static NetworkInfo network(int type, int connectedType) {
        boolean connected = type == connectedType;
        // The arguments after the state are the type, subtype 0, available true, and whether it is
        // connected.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
    }

    /**
     * Registers a package named com.tencent.mm, so the WeChat stub's isWXAppInstalled finds it.
     */
    public static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** Runs the main looper until what is awaited has come, for ten seconds at the most. */
    public static void waitFor(String what, BooleanSupplier come) throws InterruptedException {
        // 1000 rounds of a 10 ms sleep make up the ten seconds; the time spent idling adds to
        // that.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after idling, so tasks already posted to the main looper
            // have run before it is read.
            if (come.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        // The failure message carries the whole LOG, to show what did reach Lua.
        throw new AssertionError("waited in vain for " + what + "; Lua got " + Cocos2dxLuaJavaBridge.LOG);
    }

    /** The value Lua callback id got, once it was called and released. */
    public static String await(int id) throws InterruptedException {
        // Waits for both the release entry and a call entry, so the value is read only once the
        // callback is done with; a call without a release keeps waiting.
        waitFor("Lua callback " + id, () -> Cocos2dxLuaJavaBridge.LOG.contains("release " + id) && got(id) != null);
        return got(id);
    }

    /** The value Lua callback id got so far, or null. */
    public static String got(int id) {
        // Idling first runs any posted task that would add the call entry.
        shadowOf(Looper.getMainLooper()).idle();
        // The prefix ends with a space, so id 5 doesn't match an entry for id 51.
        String prefix = "call " + id + " ";
        synchronized (Cocos2dxLuaJavaBridge.LOG) {
            for (String entry : Cocos2dxLuaJavaBridge.LOG) {
                // The first matching entry wins, so if a callback is called twice, only its first
                // value is seen.
                if (entry.startsWith(prefix)) {
                    return entry.substring(prefix.length());
                }
            }
        }
        return null;
    }
}
