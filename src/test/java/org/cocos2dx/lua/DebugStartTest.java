/*
 * Tests the start of a debug engine. With Wi-Fi connected, launch keeps the Wi-Fi address as the
 * local IP address and shows no dialog; with a mobile connection it warns in an alert. setUp gives
 * both tests the same Wi-Fi connection info, so only the connection type differs.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

/** The start and the local IP address in a debug engine: the build runs this with COCOS2D_DEBUG=1. */
@RunWith(RobolectricTestRunner.class)
public class DebugStartTest {
    @Before
    public void setUp() throws Exception {
        // Set before each launch so the address is in place when AppActivity starts.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.31.7"));
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(info);
    }

    @Test
    public void debugStartKeepsTheHostIpAddress() {
        Lua.connect(ConnectivityManager.TYPE_WIFI);
        Lua.launch();
        assertEquals("192.168.31.7", AppActivity.getLocalIpAddress());
        // No Wi-Fi warning appears when connected over Wi-Fi.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void debugStartWithoutWifiWarns() {
        // A mobile connection, even though the Wi-Fi info still holds an address.
        Lua.connect(ConnectivityManager.TYPE_MOBILE);
        Lua.launch();
        assertEquals("Please open WIFI for debuging...",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
