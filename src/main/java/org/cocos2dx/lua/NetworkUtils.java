/*
 * Three ways to read the Wi-Fi MAC address as text; getAdresseMAC falls back to getMacDefault when
 * wlan0 or its hardware address is missing.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;

public class NetworkUtils {
    //Android 6.0 以下：wifi服务给出的MAC
    public static String getMacDefault(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    //Android 6.0：读取wlan0的地址文件
    public static String getMacAddress() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/class/net/wlan0/address"))) {
            String mac = reader.readLine();
            // An empty file gives ""; trim drops the trailing newline.
            return mac == null ? "" : mac.trim();
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable file also gives "".
            return "";
        }
    }

    //Android 7.0 及以上：wlan0网卡的硬件地址，没有时用wifi服务给出的MAC
    public static String getAdresseMAC(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address != null) {
                StringBuilder mac = new StringBuilder();
                for (byte b : address) {
                    // Two lowercase hex digits per byte with colons between: bytes 0x3c, 0x22 give
                    // "3c:22", and a negative byte such as (byte) 0xfb prints as "fb".
                    mac.append(mac.length() == 0 ? "" : ":").append(String.format("%02x", b));
                }
                return mac.toString();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // Reached on SocketException or when no address was found.
        return getMacDefault(context);
    }
}
