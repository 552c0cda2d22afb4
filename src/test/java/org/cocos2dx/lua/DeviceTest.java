/*
 * Robolectric tests for the AppActivity calls Lua makes about the device: battery, network type
 * and signal, ids, IP address, clipboard, storage, build settings, installing, restarting, opening
 * or detecting apps, saving pictures and permissions. Each test first sets the shadowed system
 * state, then launches AppActivity with Lua.launch. Some calls return a string, often JSON. Others
 * take an id and answer through Lua, which the tests read with Lua.await(id), or with Lua.got(id)
 * to see that nothing has arrived yet.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;

import com.github.dfqin.grantor.PermissionActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/** What Lua asks of the device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
    }

    /**
     * Gives the Wi-Fi connection a signal strength and a fixed MAC; getDeviceInfo's MAC is later
     * checked against this shape.
     */
    private void setWifi(int rssi) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(rssi);
        shadowOf(info).setMacAddress("3c:22:fb:01:02:03");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void getElectricityGivesTheBatteryPercentAndLevel() throws Exception {
        Lua.launch();
        // The receiver computes 90 * 100 / 200 = 45 percent.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 90).putExtra(BatteryManager.EXTRA_SCALE, 200));
        // Runs the main looper so the broadcast is delivered before reading.
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject battery = new JSONObject(AppActivity.getElectricity());
        assertEquals(45, battery.getInt("sElectricity"));
        // 45 percent is expected to map to level 3.
        assertEquals(3, battery.getInt("iElectricityLevel"));
    }

    /**
     * One test walks through Wi-Fi, mobile LTE and no network.
     */
    @Test
    public void getWifiorPhoneAssiGivesWifiMobileOrNone() throws Exception {
        Lua.connect(ConnectivityManager.TYPE_WIFI);
        setWifi(-50);
        Lua.launch();
        JSONObject wifi = new JSONObject(AppActivity.GetWifiorPhoneAssi());
        assertEquals("wifi", wifi.getString("nettype"));
        // isnetwork 0 means connected; the no-network case below gets 1.
        assertEquals(0, wifi.getInt("isnetwork"));
        // RSSI -50 is expected to give state 3.
        assertEquals(3, wifi.getInt("state"));
        // A wifi-only tablet has no mobile network at all.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // The Wi-Fi answer must not depend on whether mobile network info exists.
        assertEquals(wifi.toString(), AppActivity.GetWifiorPhoneAssi());

        // LTE: the listener keeps the cell's dBm, -80 is level 2.
        Lua.connect(ConnectivityManager.TYPE_MOBILE);
        // Both permissions are granted before launch so the cell info is available.
        shadowApp.grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(tm).setAllCellInfo(Collections.singletonList(CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-80).build()).build()));
        Lua.launch();
        // Set only after launch, once AppActivity's listener is in place to receive it.
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().build());
        JSONObject mobile = new JSONObject(AppActivity.GetWifiorPhoneAssi());
        assertEquals("4G", mobile.getString("nettype"));
        assertEquals(2, mobile.getInt("state"));

        // With connection type -1 the answer is isnetwork 1 and nettype "none".
        Lua.connect(-1);
        JSONObject none = new JSONObject(AppActivity.GetWifiorPhoneAssi());
        assertEquals(1, none.getInt("isnetwork"));
        assertEquals("none", none.getString("nettype"));
    }

    /**
     * Sets every id source before launch: the Wi-Fi MAC, the IMEI, and android_id in both settings
     * tables.
     */
    @Test
    public void getDeviceInfoGivesTheIdsAndTellsLua() throws Exception {
        setWifi(-50);
        // READ_PHONE_STATE lets the IMEI be read.
        shadowApp.grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6a7b8");
        // Android answers android_id from Secure when System is asked; Robolectric does not.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6a7b8");
        AppActivity activity = Lua.launch().get();
        JSONObject info = new JSONObject(AppActivity.getDeviceInfo(5));
        // getDeviceInfo(5) both returns the JSON and sends "true" under id 5.
        assertEquals("true", Lua.await(5));
        assertEquals("860000000000001", info.getString("IMEI"));
        assertEquals("a1b2c3d4e5f6a7b8", info.getString("AndroidID"));
        // The MAC is checked only for its form: six lowercase hex pairs joined by colons.
        assertTrue(info.getString("MAC"), info.getString("MAC").matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));
        assertEquals(Build.SERIAL, info.getString("SerialNumber"));
        assertEquals(Build.BRAND, info.getString("Brand"));
        assertEquals(Build.MODEL, info.getString("DeviceType"));
        // getSerialNumber is expected to give the android_id value, not Build.SERIAL.
        assertEquals("a1b2c3d4e5f6a7b8", activity.getSerialNumber());
    }

    @Test
    public void getLocalIpAddressIsNoneOutsideADebugEngine() {
        Lua.connect(ConnectivityManager.TYPE_WIFI);
        Lua.launch();
        assertEquals("0.0.0.0", AppActivity.getLocalIpAddress());
    }

    @Test
    public void copyStringPutsTheTextOnTheClipboard() {
        Lua.launch();
        AppActivity.copyString("room 8817");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("room 8817", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void getStoragePathTakesTheFirstFixedVolumeElseExternalStorage() {
        Lua.launch();
        // With no volumes registered, the answer is the external storage directory.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), AppActivity.getStoragePath());
        StorageManager storage = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storage).addStorageVolume(volume("/storage/sdcard1", true));
        shadowOf(storage).addStorageVolume(volume("/storage/emulated/0", false));
        // The fixed volume wins even though the removable one was added first.
        assertEquals("/storage/emulated/0", AppActivity.getStoragePath());
    }

    /**
     * Builds a mounted StorageVolume at path, marked removable or not.
     */
    private static StorageVolume volume(String path, boolean removable) {
        return new StorageVolume(path, new File(path), new File(path), path, !removable, removable, !removable,
                false, false, 0, UserHandle.getUserHandleForUid(0), null, null, Environment.MEDIA_MOUNTED);
    }

    @Test
    public void getGameStyleAndUmengKeysComeFromTheApp() throws Exception {
        Lua.launch();
        // getGameStyle answers through Lua under id 9; the two obtain calls return directly.
        AppActivity.getGameStyle(9);
        assertEquals("default", Lua.await(9));
        assertEquals("your-umeng-appkey", AppActivity.obtainUmengID());
        assertEquals("xiaomi", AppActivity.obtainUmengChannel());
    }

    @Test
    public void installApkOpensThePackageInstaller() {
        Lua.launch();
        shadowApp.clearNextStartedActivities();
        AppActivity.installApk("/sdcard/update.apk");
        Intent intent = shadowApp.getNextStartedActivity();
        // installApk opens the package installer with a file URI and the package-archive MIME
        // type.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(new File("/sdcard/update.apk")), intent.getData());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    /**
     * restartApplication is expected to schedule an RTC alarm and then exit the process with
     * status 0.
     */
    @Test
    public void restartApplicationSetsAnAlarmThenExits() {
        AppActivity activity = Lua.launch().get();
        SecurityManager before = System.getSecurityManager();
        // Turns System.exit into a SecurityException so the test keeps running; allowing every
        // other permission lets the old manager be put back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        // Taken before the call so the alarm time can be bounded from below.
        long start = System.currentTimeMillis();
        try {
            AppActivity.restartApplication();
            fail("the process did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        // The alarm must fire about 500 ms after the call: no earlier than start + 500 and no
        // later than now + 500.
        assertTrue(alarm.triggerAtTime >= start + 500 && alarm.triggerAtTime <= System.currentTimeMillis() + 500);
        // Its PendingIntent relaunches AppActivity.
        assertEquals(AppActivity.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void openWeChatOpensItsLauncherOrSaysFalse() throws Exception {
        Lua.launch();
        // checkActivities(true) makes starting an unresolvable activity fail, so without WeChat
        // installed openWeChat answers "false".
        shadowApp.checkActivities(true);
        AppActivity.openWeChat(3);
        assertEquals("false", Lua.await(3));

        // With checks off and WeChat installed, WeChat's LauncherUI is started and "true" is sent.
        shadowApp.checkActivities(false);
        Lua.installWeChat();
        shadowApp.clearNextStartedActivities();
        AppActivity.openWeChat(4);
        assertEquals("true", Lua.await(4));
        assertEquals("com.tencent.mm.ui.LauncherUI", shadowApp.getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Both answers are false on a bare device, and each turns true once its app resolves.
     */
    @Test
    public void ishaveWXAndZFBSayWhetherTheyAreInstalled() throws Exception {
        Lua.launch();
        AppActivity.ishaveWX(1);
        AppActivity.ishaveZFB(2);
        assertEquals("false", Lua.await(1));
        assertEquals("false", Lua.await(2));

        Lua.installWeChat();
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new android.content.pm.ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "com.alipay.mobile.quinox.SchemeLauncherActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
        AppActivity.ishaveWX(3);
        AppActivity.ishaveZFB(4);
        assertEquals("true", Lua.await(3));
        assertEquals("true", Lua.await(4));
    }

    @Test
    public void savePhotoCreameSavesUnderTheGivenNameOrSaysFalse() throws Exception {
        Lua.launch();
        // A missing source file gives "false".
        AppActivity.savePhotoCreame("win.png", "/no/such/win.png", 6);
        assertEquals("false", Lua.await(6));

        // An 8x8 PNG written to the files directory serves as the picture.
        File picture = new File(app.getFilesDir(), "win.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppActivity.savePhotoCreame("big-win", picture.getAbsolutePath(), 7);
        assertEquals("true", Lua.await(7));
        // The MediaStore entry takes the given name "big-win", not the file's name.
        assertEquals("big-win", shadowOf(app.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
    }

    @Test
    public void permissionsAreCheckedAndAskedForThroughGrantor() throws Exception {
        String mic = Manifest.permission.RECORD_AUDIO;
        Lua.launch();
        assertEquals("false", AppActivity.checkPermission(mic));

        // Asked and granted.
        shadowApp.clearNextStartedActivities();
        // requestPermission starts grantor's PermissionActivity, which is built here to act as the
        // system's permission prompt.
        AppActivity.requestPermission(mic, 11);
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class,
                shadowApp.getNextStartedActivity()).setup().get();
        assertEquals(mic, shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);
        shadowApp.grantPermissions(mic);
        // Grant result 0 is reported, so Lua gets "true" under 11.
        asking.onRequestPermissionsResult(64, new String[] {mic}, new int[] {0});
        assertEquals("true", Lua.await(11));
        assertEquals("true", AppActivity.checkPermission(mic));
        // Once the permission is granted, checkOrRequestPermission answers "true" under 12.
        AppActivity.checkOrRequestPermission(mic, 12);
        assertEquals("true", Lua.await(12));

        // Asked and refused: the tip's refuse button.
        String camera = Manifest.permission.CAMERA;
        AppActivity.checkOrRequestPermission(camera, 13);
        asking = Robolectric.buildActivity(PermissionActivity.class, shadowApp.getNextStartedActivity()).setup().get();
        // A refusal (-1) brings up a tip dialog and sends nothing until its negative button is
        // pressed; then "false" arrives under 13.
        asking.onRequestPermissionsResult(64, new String[] {camera}, new int[] {-1});
        assertNull(Lua.got(13));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("false", Lua.await(13));

        // goToSetting opens this app's details page in Settings through a package: URI.
        AppActivity.goToSetting();
        Intent settings = shadowApp.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }
}
