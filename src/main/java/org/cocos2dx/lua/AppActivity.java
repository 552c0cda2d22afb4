/*
 * Bridges a Cocos2d-x Lua game to Android services. The activity boots the engine, and static
 * methods called from Lua start SDK logins and payments, audio recording and playback, permission
 * requests, device and network queries, and app updates. Most calls take a Lua function handle and
 * do their work on the UI thread, a worker thread or an SDK listener. They then hop to the GL
 * thread with runOnGLThread, call that handle once with a string and release it. Shared static
 * state (instance, the telephony and connectivity managers, the signal and battery readings, and
 * the stored callback handles) is filled by onCreate, the phone-state listener and the battery
 * receiver, so onCreate must run before any bridge method. WeChat login needs
 * getAppidWithAppsecretForLua first, because that call creates api.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cocos2dx.game.gameplatformapp.wxapi.WXEntryActivity;

import com.alipay.sdk.app.PayTask;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.mobclick.game.MobClickCppHelper;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.broadcastReceiver.MyBroadcastReceiver;
import org.json.JSONException;
import org.json.JSONObject;

import tiantianbuyudaren.cocos2dx.game.gameplatformapp.mi.MiApplication;
import tiantianbuyudaren.cocos2dx.game.gameplatformapp.mi.R;

/**
 * Implements MyBroadcastReceiver.MyListener so the battery receiver registered in onCreate can
 * push charge readings into onListener.
 */
public class AppActivity extends Cocos2dxActivity implements MyBroadcastReceiver.MyListener {
    public native void stopGame();
    /**
     * Answered by native engine code; onCreate uses the answer to pick sensor landscape or sensor
     * portrait orientation.
     */
    private static native boolean nativeIsLandScape();
    /**
     * When true, onCreate keeps the screen on, warns if neither Wi-Fi nor Ethernet is connected,
     * and records the Wi-Fi IP for getLocalIpAddress.
     */
    private static native boolean nativeIsDebug();
    /**
     * Handle of the Lua function waiting for the PayTask result; it is a single slot, so a second
     * payZFB before the first reply arrives replaces it.
     */
    public static int CallbackLuaZFBFun=0;
    /**
     * Set in onCreate and dereferenced by nearly every static bridge method, which therefore must
     * not run before the activity has been created.
     */
    public static AppActivity instance;
    /**
     * Lua handles filled by getLuaUseDefaultFuncId and getLuaUseInfoFuncId; onJavaUseInfoToLua
     * calls and releases each one, so they must be set again before every login round.
     */
    public static int s_nGetAccessTokenFuncId;
    public static int s_nGetRefreshTokenFuncId;
    public static int s_nGetRefreshTokenTimeFuncId;
    public static int s_nGetWxLoginFuncId;
    public static int s_nDownloadWxAppProFuncId;
    /**
     * Token values saved by onStartWxLoginCallBack and later passed, in a fixed order, to the Lua
     * handles in onJavaUseInfoToLua.
     */
    public static String s_strAccess_token;
    public static String s_strRefresh_token;
    public static String s_strRefresh_token_time;
    public static String s_strOpenid;
    /**
     * Random login state built by onWxAuthorize and sent inside the SendAuth request.
     */
    public static String s_strState;
    private static int s_nState;
    /**
     * Created by getAppidWithAppsecretForLua; onWxAuthorize and getDownloadWxAppProFuncId both
     * call it, so that method must run first.
     */
    private static IWXAPI api;
    public static String APP_ID;
    public static String APP_SECRET;
    private static final String TAG = "Captcha";
    /**
     * Same object as instance, also set in onCreate; the meta-data readers use it, so it must be
     * assigned before MobClickCppHelper.init calls them.
     */
    private static AppActivity sContext = null;
    //语音录制全局变量
    static RecorderUtil recorder;
    static String recorderFilePath;
    static int xiaomiLoginCallback;
    static int xiaomiPayCallbacks;
    /**
     * One shared player; playmeder releases the previous one before creating the next, so only one
     * clip plays at a time.
     */
    static MediaPlayer mediaPlayer;
    /**
     * Created when the class loads; removeLaunchImage posts to it so the view change runs on this
     * handler's looper rather than on the caller's thread.
     */
    static Handler sHandler = new Handler();
    /**
     * Launch image built in onCreate; removeLaunchImage only hides it, the view stays in the
     * hierarchy.
     */
    private static ImageView sImageView = null;

    /**
     * Keeps phoneAssi (a dBm-style reading) and netType current for GetWifiorPhoneAssi as the
     * signal changes; onCreate registers it and onDestroy switches it to LISTEN_NONE.
     */
    public class MyTelephonylistener extends PhoneStateListener{
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // GSM reading from SignalStrength; only the 2G branch below uses it.
            int gss = signalStrength.getGsmSignalStrength();
            // Some branches take their dBm value from fixed positions in this space-separated text
            // rather than from typed getters.
            String[] sStrs = signalStrength.toString().split(" ");
            System.out.println("信号：" + signalStrength.toString());
            // On API Q and above the LTE reading comes from getMobileDbm, which needs the location
            // permission; without it phoneAssi keeps its previous value.
            if(telephonyManager.getNetworkType()==TelephonyManager.NETWORK_TYPE_LTE){
                if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.Q){
                    if (isHaveLocPermission){
                        phoneAssi = getMobileDbm();
                    }
                }else {
                    // Before Q the tenth token of the SignalStrength text is parsed as the
                    // reading.
                    phoneAssi = Integer.parseInt(sStrs[9]);
                }
                // Any LTE callback labels the link 4G, even when phoneAssi was not updated above.
                netType = "4G";
            } else if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSUPA
                    || telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPA
                    || telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA
                    || telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS) {
                netType = "3G";
                // The subscriber ID prefix chooses how the 3G reading is taken; a null ID sets
                // -110, which GetWifiorPhoneAssi maps to level 0.
                String yys = telephonyManager.getSubscriberId();
                if (yys == null) {
                    phoneAssi = -110;
                } else if (yys.startsWith("46000") || yys.startsWith("46002")) {
                    int assi = 0;
                    try {
                        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.Q){
                            if (isHaveLocPermission){
                                assi = getMobileDbm();
                            }
                        }else {
                            assi = Integer.parseInt(sStrs[sStrs.length - 2]);
                        }
                        // Readings below -200 are divided by four, so -400 becomes -100; values
                        // from -199 to 0 are kept as they are, and a positive value leaves
                        // phoneAssi unchanged.
                        if (assi < -200) {
                            phoneAssi = assi / 4;
                        } else if (assi <= 0 && assi > -200) {
                            phoneAssi = assi;
                        }
                    } catch (Exception e) {
                        // Any parse or index failure falls back to -50, which GetWifiorPhoneAssi
                        // puts in level 2.
                        phoneAssi = -50;
                        e.printStackTrace();
                    }
                } else if (yys.startsWith("46001")) {
                    // These prefixes use the CDMA or EVDO dBm getters of SignalStrength instead of
                    // parsing text; any other prefix leaves phoneAssi as it was.
                    phoneAssi = signalStrength.getCdmaDbm();
                } else if (yys.startsWith("46003")) {
                    phoneAssi = signalStrength.getEvdoDbm();
                }
            } else {
                netType = "2G";
                // The 2G branch converts the GSM reading linearly: gss 20 gives 20*2-113 = -73,
                // which GetWifiorPhoneAssi maps to level 2.
                phoneAssi = gss * 2 - 113;
            }
        }
    }
    /**
     * Builds the full-screen, center-cropped launch image that onCreate lays over the GL view; the
     * static reference lets removeLaunchImage reach it later.
     */
    public ImageView createLaunchImage(){
        sImageView = new ImageView(this);
        sImageView.setImageResource(R.drawable.launch_image);
        sImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return sImageView;
    }
    /**
     * Called when the game is ready to show; it does nothing if onCreate has not built the image
     * yet.
     */
    public static void removeLaunchImage(){
        sHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if(sImageView != null) {
                            sImageView.setVisibility(View.GONE);
                        }
                    }
                }
        );
    }
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        return super.onCreateView();
    }
    /**
     * Starts the MiCommplatform login and answers Lua once with JSON. Code 0 sends isok succ with
     * uid, session and the appId from MiApplication.appInfo, code -18006 sends nothing, and every
     * other code sends isok false.
     */
    public static void LoginsdkXiaomi(final int xiaomilogincallback){
        MiCommplatform.getInstance().miLogin(AppActivity.instance, new OnLoginProcessListener(){
            @Override
            public void finishLoginProcess(int code, MiAccountInfo arg1) {
                // Each replying branch calls the handle and then releases it, so the handle passed
                // in is good for exactly one answer.
                switch(code) {
                    case 0:
                        String uid = arg1.getUid();
                        String session = arg1.getSessionId();
                        final JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("isok","succ");
                            jsonObject.put("uid", uid);
                            jsonObject.put("session", session);
                            jsonObject.put("appId", MiApplication.appInfo.getAppId());
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        // Replies are posted with runOnGLThread so the Lua call happens on the
                        // engine's thread rather than on the SDK listener's thread.
                        AppActivity.instance.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(xiaomilogincallback,jsonObject.toString());
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(xiaomilogincallback);
                            }
                        });
                        break;
                    case -102:
                        final JSONObject jsonObject2 = new JSONObject();
                        try {
                            jsonObject2.put("isok","false");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AppActivity.instance.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(xiaomilogincallback,jsonObject2.toString());
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(xiaomilogincallback);
                            }
                        });
                        break;
                    case -12:
                        final JSONObject jsonObject3 = new JSONObject();
                        try {
                            jsonObject3.put("isok","false");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AppActivity.instance.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(xiaomilogincallback,jsonObject3.toString());
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(xiaomilogincallback);
                            }
                        });
                        break;
                    case -18006:
                        // Returns before any Lua call, so no answer reaches Lua for this code.
                        return;
                    default:
                        final JSONObject jsonObject4 = new JSONObject();
                        try {
                            jsonObject4.put("isok","false");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AppActivity.instance.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(xiaomilogincallback,jsonObject4.toString());
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(xiaomilogincallback);
                            }
                        });
                        break;
                }
            }
        });
    }
    //支付方法
    public static void PaysdkXiaomi(String json,String goodsInfo,String amount, int xiaomipayCallback){
        // Builds a MiBuyInfo from the Lua order JSON and starts miUniPay. Lua gets true only for
        // code 0, nothing for -18006, and false for any other code.
        xiaomiPayCallbacks = xiaomipayCallback;
        MiBuyInfo miBuyInfo=new MiBuyInfo();
        try {
            // The JSON must hold orderNumber, balance, userVipLevel, userLevel, partyName,
            // userName, UserId and serverName. A missing key throws JSONException, which the catch
            // below logs; then no payment starts and Lua is never answered.
            JSONObject jsongoods=new JSONObject(json);
            String ordernum =jsongoods.getString("orderNumber");
            miBuyInfo.setCpOrderId(ordernum);
            miBuyInfo.setCpUserInfo(goodsInfo);
            // amount must be a plain decimal integer string, as parseInt requires.
            miBuyInfo.setAmount(Integer.parseInt(amount));
            // The JSON keys are renamed for the SDK extras: userVipLevel becomes vip, userLevel
            // becomes lv, userName becomes roleName and UserId becomes roleId.
            Bundle mBundle=new Bundle();
            mBundle.putString("balance",jsongoods.getString("balance"));
            mBundle.putString("vip",jsongoods.getString("userVipLevel"));
            mBundle.putString("lv",jsongoods.getString("userLevel"));
            mBundle.putString("partyName",jsongoods.getString("partyName"));
            mBundle.putString("roleName",jsongoods.getString("userName"));
            mBundle.putString("roleId",jsongoods.getString("UserId"));
            mBundle.putString("serverName",jsongoods.getString("serverName"));
            miBuyInfo.setExtraInfo(mBundle); // 设置支付透传信息
            MiCommplatform.getInstance().miUniPay(AppActivity.instance, miBuyInfo, new OnPayProcessListener() {
                @Override
                public void finishPayProcess(int code) {
                    switch (code) {
                        case 0:
                            AppActivity.instance.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(xiaomipayCallback,"true");
                                    Cocos2dxLuaJavaBridge.releaseLuaFunction(xiaomipayCallback);
                                }
                            });
                            break;
                        case -18004:
                            AppActivity.instance.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(xiaomipayCallback,"false");
                                    Cocos2dxLuaJavaBridge.releaseLuaFunction(xiaomipayCallback);
                                }
                            });
                            break;
                        case -18003:
                            AppActivity.instance.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(xiaomipayCallback,"false");
                                    Cocos2dxLuaJavaBridge.releaseLuaFunction(xiaomipayCallback);
                                }
                            });
                            break;
                        case -18006:
                            return;
                        default:
                            AppActivity.instance.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(xiaomipayCallback,"false");
                                    Cocos2dxLuaJavaBridge.releaseLuaFunction(xiaomipayCallback);
                                }
                            });
                            break;
                    }
                }
            });
        } catch (JSONException e) {
            Log.e("print","出现错误+++++++++");
            e.printStackTrace();
        }
    }
    //退出时
    public static void xiaomiSDKLogout(final int closeCallBack){
        // Shows the MiCommplatform exit flow; only exit code 10001 answers Lua with true, and any
        // other code leaves the handle uncalled.
        MiCommplatform.getInstance().miAppExit(AppActivity.instance, new OnExitListner() {

            @Override
            public void onExit(int code) {
                if (code == 10001) {
                    AppActivity.instance.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(closeCallBack,"true");
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(closeCallBack);
                        }
                    });
                }
            }
        });
    }
    /**
     * Written by MyTelephonylistener as 2G, 3G or 4G and copied into GetWifiorPhoneAssi output
     * when a mobile link is connected.
     */
    static String netType;
    /**
     * Raw battery value and its 1 to 5 bucket, written by onListener and read by getElectricity.
     */
    static int sElectricity;
    static int iElectricityLevel;
    /**
     * Set when recording starts and when it stops; StopRecoder uses their difference to reject
     * short clips.
     */
    static long startRecorderTime;
    static long stopRecorderTime;
    /**
     * Lua handle for the pending recording; each new GetRecoder replaces it.
     */
    static int MediaCallback;
    /**
     * Starts recording on the UI thread into a new RecorderUtil for Filename; the result reaches
     * Lua only when StopRecoder is called.
     */
    public static void GetRecoder(final  String Filename, final int recoderCallback){
        instance.runOnUiThread(new  Runnable(){
            @Override
            public void run() {
                //记录开始时间
                startRecorderTime = System.currentTimeMillis();
                MediaCallback = recoderCallback;
                //初始化 MediaRecorder 工具类  Filename 是文件名
                recorder = new RecorderUtil(Filename);
                //开始录音
                recorder.startRecording();
            }
        });
    }
    /**
     * Must follow GetRecoder, because it stops the recorder that call creates. The stop runs on
     * the UI thread, and the timing check and Lua reply run on the GL thread.
     */
    public static void StopRecoder(){
        instance.runOnUiThread(new  Runnable(){
            @Override
            public void run() {
                recorder.stopRecording();
                instance.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject;
                        try {
                            //记录结束时间
                            stopRecorderTime = System.currentTimeMillis();
                            //获取录音的时间
                            int second= (int) (stopRecorderTime-startRecorderTime)/1000;
                            //录制时间过短时 回调lua 无效语音
                            if(second<=1){
                                // The cast applies before the division, so second is the number of
                                // whole seconds rounded down. 1999 ms gives 1 and is rejected;
                                // 2000 ms gives 2 and is accepted, so any clip under two seconds
                                // counts as too short.
                                System.out.println("时间过短");
                                jsonObject=new JSONObject();
                                jsonObject.put("isok","no");
                                jsonObject.put("path","error");
                                //无效语音
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(MediaCallback, jsonObject.toString());
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(MediaCallback);
                            }else if(second>=1){
                                jsonObject=new JSONObject();
                                //获取录音文件地址
                                recorderFilePath =recorder.getFilePath();
                                jsonObject .put("isok","succ");
                                jsonObject .put("path",recorderFilePath);
                                System.out.println("aaasddddsss"+jsonObject.toString());
                                //有效语音
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(MediaCallback,jsonObject.toString());
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(MediaCallback);
                            }
                        } catch (JSONException e) {
                            System.out.println("gggggggggggggggggggggggggggggg");
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
    //播放方法
    public static void playmeder(String path){
        // Releasing the old player first frees it and stops any clip still playing before the new
        // one starts.
        if(mediaPlayer!=null){
            mediaPlayer.release();
            mediaPlayer=null;
        }
        //创建一个新的MediaPlayer对象，设置播放的类型是多媒体
        mediaPlayer=new MediaPlayer();
        //设置音频流类型为音乐
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // prepare() is synchronous, so the calling thread waits until the source is ready; an
        // IOException is only logged and the new player stays unstarted.
        try {
            mediaPlayer.setDataSource(instance, Uri.parse(path));
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    //暂停方法
    public static void pauseMeder(){
        // pause() is called only while a clip is playing, which keeps the player out of an invalid
        // state when nothing is running.
        if(mediaPlayer!=null && mediaPlayer.isPlaying()){
            mediaPlayer.pause();
        }
    }
    /**
     * Startup order matters here. instance and sContext must be set before the battery listener
     * and MobClickCppHelper.init read them, and the managers and telephony listener must exist
     * before the listener callback or GetWifiorPhoneAssi use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launch image is added on top of the GL view the superclass has just created, so it
        // covers the screen until removeLaunchImage hides it.
        addContentView(createLaunchImage(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        instance = this;
        sContext = this;
        ImagePicker.getInstance().init(this);
        Log.i("tag","onCreate");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Window _window = getWindow();
            WindowManager.LayoutParams params = _window.getAttributes();
            // Immersive mode hides the navigation bar; KITKAT is the first level that has the
            // immersive flag.
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            _window.setAttributes(params);
        }
        //网络类型动态获取
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        //获取wifi服务
        wifiManager=(WifiManager)getSystemService(Context.WIFI_SERVICE);
        //获取电信服务
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        //注册电信状态
        myTelephonylistener = new MyTelephonylistener();
        //监听信号强度
        telephonyManager.listen(myTelephonylistener, MyTelephonylistener.LISTEN_SIGNAL_STRENGTHS);
        //电量获取
        if(myBroadcastReceiver == null) {
            // The static receiver is registered only when none exists; onDestroy unregisters it
            // and sets it back to null, so a recreated activity registers a fresh one.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            myBroadcastReceiver = new MyBroadcastReceiver();
            this.registerReceiver(myBroadcastReceiver, intentFilter);
            myBroadcastReceiver.setMyListener(instance);
        }
        // Reads the key and channel from manifest meta-data through sContext, which was assigned
        // above.
        MobClickCppHelper.init(this, obtainUmengID(),obtainUmengChannel());
        MiCommplatform.getInstance().onMainActivityCreate(this);
        // Native code picks the orientation; the sensor variants still allow rotation within that
        // orientation.
        if(nativeIsLandScape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        if(nativeIsDebug()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Only Wi-Fi or Ethernet counts as connected here, so mobile data alone still shows
            // the warning.
            if(!isNetworkConnected()){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Warning");
                builder.setMessage("Please open WIFI for debuging...");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK opens the Wi-Fi settings screen and then ends this activity and the
                        // process; Cancel only closes the dialog.
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        AppActivity.this.finish();
                        System.exit(0);
                    }
                });
                builder.setNegativeButton("Cancel", null);
                builder.setCancelable(true);
                builder.show();
            }
            // Recorded only in debug builds; otherwise getLocalIpAddress keeps returning the
            // initial value of hostIPAddress.
            hostIPAddress = getHostIpAddress();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // From API Q the signal listener reads cell dBm through getAllCellInfo, which needs a
        // location permission, so the permission is requested at startup.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.Q){
            getLocationPermission();
        }
    }
    /**
     * Read by MyTelephonylistener on every signal change; the permission callbacks update it
     * asynchronously.
     */
    public static boolean isHaveLocPermission = false;
    /**
     * Returns the permission state at the moment of the call. When a request is shown, the grant
     * or denial arrives later through the listener and only updates isHaveLocPermission.
     */
    private boolean getLocationPermission() {
        isHaveLocPermission = PermissionsUtil.hasPermission(instance,Manifest.permission.ACCESS_COARSE_LOCATION);
        Log.e("print", "getLocationPermission--是否有获取位置权限: "+isHaveLocPermission);
        if(!isHaveLocPermission){
            PermissionsUtil.TipInfo tip = new PermissionsUtil.TipInfo("提示", "需要获取定位权限", "拒绝", "打开权限");
            PermissionsUtil.requestPermission(instance, new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permissions) {
                    isHaveLocPermission = true;
                }

                @Override
                public void permissionDenied(@NonNull String[] permissions) {
                    isHaveLocPermission = false;
                }
            }, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, true, tip);
        }
        return isHaveLocPermission;
    }
    // 检测网络是否可用
    private boolean isNetworkConnected() {
        // Returns true only when the active network is Wi-Fi or Ethernet; a null manager, no
        // active network or a mobile link all give false.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            ArrayList<Integer> networkTypes = new ArrayList<>();
            networkTypes.add(ConnectivityManager.TYPE_WIFI);
            try {
                // TYPE_ETHERNET is looked up reflectively; if the field is absent, only Wi-Fi is
                // accepted.
                int TYPE_ETHERNET = ConnectivityManager.class.getDeclaredField("TYPE_ETHERNET").getInt(null);
                networkTypes.add(TYPE_ETHERNET);
            } catch (NoSuchFieldException nsfe) {
            }
            catch (IllegalAccessException iae) {
                throw new RuntimeException(iae);
            }
            if(networkInfo != null && networkTypes.contains(networkInfo.getType())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Undoes the onCreate registrations: the signal listener is switched to LISTEN_NONE, and the
     * battery receiver is unregistered and cleared so a later onCreate can register again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        telephonyManager.listen(myTelephonylistener, MyTelephonylistener.LISTEN_NONE);
        unregisterReceiver(myBroadcastReceiver);
        myBroadcastReceiver = null;
        MiCommplatform.getInstance().onMainActivityDestory();
    }
    /**
     * Formats the Wi-Fi IPv4 int lowest byte first, with each >>>= 8 moving the next byte down.
     * For example, 0x04030201 yields the fields 1, 2, 3 and 4 in that order.
     */
    public String getHostIpAddress() {
        WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        return ((ip & 0xFF) + "." + ((ip >>>= 8) & 0xFF) + "." + ((ip >>>= 8) & 0xFF) + "." + ((ip >>> 8) & 0xFF));
    }
    /**
     * Set only by debug builds in onCreate; Lua reads it through getLocalIpAddress.
     */
    static String hostIPAddress = "0.0.0.0";
    public static String getLocalIpAddress() {
        return hostIPAddress;
    }
    /**
     * Gives callers that only handle Object the activity created in onCreate; returns null before
     * that.
     */
    public static Object getInstance()
    {
        return instance;
    }
    /**
     * Returns the ANDROID_ID as text; string concatenation turns a null value into the four
     * letters null rather than a null reference.
     */
    public String getSerialNumber() {
        TelephonyManager tm = (TelephonyManager) instance.getSystemService(TELEPHONY_SERVICE);
        String tmDevice, tmSerial, androidId;
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + android.provider.Settings.Secure.getString(instance.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String uniqueId = deviceUuid.toString();
        Log.d("getSerialNumber", "uuid =" + uniqueId);
        return androidId;
    }

    /**
     * Returns the TelephonyManager device ID as text; a null value becomes the string null through
     * concatenation.
     */
    public static String getIMEINumber() {
        TelephonyManager tm = (TelephonyManager) instance.getSystemService(TELEPHONY_SERVICE);
        String tmDevice;
        tmDevice = "" + tm.getDeviceId();
        Log.d("getIMEINumber", "IMEI =" + tmDevice);
        return tmDevice;
    }
    /**
     * Posts to the UI thread so the clipboard write does not run on the calling thread.
     */
    public static void copyString(final String copystring) {
        instance.runOnUiThread(new  Runnable(){
            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager) instance.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", copystring);
                cm.setPrimaryClip(mClipData);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("tag","onStop");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("tag","onStart");
    }
    /**
     * If UpdateService has a progress dialog, it is shown again on resume and dismissed in
     * onPause, so it appears only while the activity is visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i("tag","onResume");
        if(UpdateService.progressDialog != null){
            UpdateService.progressDialog.show();
        }
        // The MobClickCppHelper resume and pause calls mark the start and end of each visible
        // session.
        MobClickCppHelper.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        Log.i("tag","onPause");
        if(UpdateService.progressDialog != null){
            UpdateService.progressDialog.dismiss();
        }
        MobClickCppHelper.onPause(this);
    }

    /**
     * Hands the download URL to UpdateService as the url extra; the service does the download work
     * outside this activity.
     */
    public static void startUpdateWithURL(final String apkFileURL) {
        instance.runOnUiThread(new  Runnable(){
            @Override
            public void run() {
                Intent intent = new Intent(instance, UpdateService.class);
                intent.putExtra("url", apkFileURL);
                instance.startService(intent);
            }
        });
    }

    /**
     * Schedules this package's launch intent 500 ms ahead with AlarmManager and then exits the
     * process, so the new start comes from the alarm.
     */
    public static void restartApplication() {
        instance.runOnUiThread(new  Runnable(){
            @Override
            public void run() {
                Context ctx =instance.getApplicationContext();
                PackageManager pm = ctx.getPackageManager();
                Intent intent = pm.getLaunchIntentForPackage(ctx.getPackageName());
                PendingIntent restartIntent = PendingIntent.getActivity(ctx, 0, intent,  Intent.FLAG_ACTIVITY_NEW_TASK);
                AlarmManager mgr = (AlarmManager) instance.getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, restartIntent);
                System.exit(0);
            }
        });
    }
    //获取渠道号
    public static String obtainUmengChannel() {
        // Reads the UMENG_CHANNEL string from the application meta-data in the manifest; sContext
        // must already be set.
        ApplicationInfo appInfo = null;
        try {
            appInfo = sContext.getPackageManager().getApplicationInfo(sContext.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return	appInfo.metaData.getString("UMENG_CHANNEL");
    }
    //获取友盟id
    public static String obtainUmengID() {
        // Same lookup as obtainUmengChannel, but for the UMENG_APPKEY entry.
        ApplicationInfo appInfo = null;
        try {
            appInfo = sContext.getPackageManager().getApplicationInfo(sContext.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return	appInfo.metaData.getString("UMENG_APPKEY");
    }
    //支付宝
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Receives the PayTask result posted by the pay thread and copies its resultStatus, result and
     * memo entries into static fields. It answers CallbackLuaZFBFun with succ only when
     * resultStatus equals 9000, and with false otherwise, including when resultStatus is null.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:{
                    @SuppressWarnings("unchecked")
                    Map<String, String> rawResult = (Map<String, String>) msg.obj;
                    // Other keys are ignored; a key absent from the map leaves the value from the
                    // previous payment in its static field.
                    for (String key : rawResult.keySet()) {
                        if (TextUtils.equals(key, "resultStatus")) {
                            resultStatus = rawResult.get(key);
                        } else if (TextUtils.equals(key, "result")) {
                            result = rawResult.get(key);
                        } else if (TextUtils.equals(key, "memo")) {
                            memo = rawResult.get(key);
                        }
                    }
                    System.out.println("jjjjjj:"+resultStatus);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        instance.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(CallbackLuaZFBFun,"succ");
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(CallbackLuaZFBFun);
                            }
                        });
                    } else {
                        System.out.println("错误码"+result);
                        instance.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(CallbackLuaZFBFun,"false");
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(CallbackLuaZFBFun);

                            }
                        });
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };
    /**
     * Rebuilt on every GetWifiorPhoneAssi call.
     */
    static JSONObject jsonObjectReturn;
    static WifiManager wifiManager;//提供WiFi管理的各种主要API
    static ConnectivityManager connectivityManager;
    static NetworkInfo.State wifiState;   //wifi连接状态
    static NetworkInfo.State gprsState;   //网络连接状态
    static WifiInfo wifiInfo;
    static TelephonyManager telephonyManager;
    static MyBroadcastReceiver myBroadcastReceiver;
    MyTelephonylistener myTelephonylistener;
    /**
     * Latest mobile reading in dBm-style units; it stays 0 until MyTelephonylistener first
     * reports.
     */
    static int phoneAssi = 0;
    /**
     * payV2 blocks until the payment screen finishes, so it runs on a new thread, and its result
     * map travels back through mHandler before the Lua reply.
     */
    public static void payZFB(final String goods,int  CallbackLuaZFB){
        System.out.println("555555555进入");
        System.out.println("goods:"+goods);
        CallbackLuaZFBFun =CallbackLuaZFB;
        System.out.println("goods:");
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(instance);
                Map<String, String> result = alipay.payV2(goods, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    static String result;
    static String resultStatus;
    static String memo;
    static int functionISWXCallbackjava;
    //判断是否安装微信
    public static void ishaveWX(int  functionISWXCallback){
        // Scans the installed packages for com.tencent.mm and answers Lua with true or false on
        // the GL thread.
        if(isAvailable(instance,"com.tencent.mm")){
            instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(functionISWXCallback, "true");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(functionISWXCallback);
                }
            });
        }else{
            instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(functionISWXCallback, "false");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(functionISWXCallback);
                }
            });
        }
    }
    static int functionISZFBCallbackjava;
    public static void ishaveZFB(int functionISZFBCallback)
    {
        // Detects the payment app by whether any activity can handle its URI scheme, not by
        // package name.
        if(checkAliPayInstalled(instance)){
            instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(functionISZFBCallback, "true");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(functionISZFBCallback);
                }
            });
        }else{
            instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(functionISZFBCallback, "false");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(functionISZFBCallback);
                }
            });
        }
    }
    /**
     * Returns true when some installed activity resolves a VIEW intent for the scheme URI, and
     * false when none does.
     */
    public static boolean checkAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }
    //判断微信
    private static boolean isAvailable(Context context, String packageName){
        //获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        //用于存储所有已安装程序的包名
        List<String> packageNames = new ArrayList<String>();
        //从pinfo中将包名字逐一取出，压入pName list中
        if(packageInfos != null){
            // Collects every installed package name and then checks membership; a null or empty
            // list yields false.
            for(int i = 0; i < packageInfos.size(); i++){
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        //判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
        return packageNames.contains(packageName);
    }
    /**
     * StorageManager.getVolumeList and the StorageVolume getters are reached through reflection.
     * Any reflection failure, or the lack of a non-removable volume, falls back to
     * Environment.getExternalStorageDirectory.
     */
    public static String getStoragePath() {
        //遍历存储卷，返回第一个可移除属性与 is_removale 相同的路径，找不到时返回外部存储目录
        String sdcard_path = null; // SD卡路径
        boolean is_removale = false; // SD卡是否可移除
        StorageManager mStorageManager =(StorageManager)instance.getSystemService(Context.STORAGE_SERVICE);
        try {
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = mStorageManager.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            Object result = getVolumeList.invoke(mStorageManager);
            int length = Array.getLength(result);

            for(int i = 0; i < length; ++i) {
                Object storageVolumeElement = Array.get(result, i);
                sdcard_path = (String)getPath.invoke(storageVolumeElement);
                boolean removable = (Boolean)isRemovable.invoke(storageVolumeElement);
                if (is_removale == removable){//传入的is_removale=false 为内部存储器的路径
                    System.out.println("storage path = " + sdcard_path);
                    return sdcard_path;
                }
            }
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        sdcard_path = Environment.getExternalStorageDirectory().getAbsolutePath();
        return sdcard_path;
    }

    /**
     * Reads the gamestyle string resource on the calling thread and passes it to the Lua handle on
     * the GL thread.
     */
    public static void getGameStyle(int callback){
        callbackgamestyle = callback;
        final String s = instance.getString(R.string.gamestyle);
        instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callbackgamestyle, s);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(callbackgamestyle);
            }
        });
    }
    static int callbackgamestyle;

    /**
     * Opens the APK through a file Uri with the package-installer MIME type; NEW_TASK starts it as
     * a separate task.
     */
    public static void installApk(final String path) {
        System.out.println("ceshiinstall"+path);
        instance.runOnUiThread(new  Runnable(){
            @Override
            public void run() {
                File file = new File(path);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file),
                        "application/vnd.android.package-archive");
                instance.startActivity(intent);
            }
        });
    }
    /**
     * Saves the tokens held on the Lua side and then picks a path. A null token or openid, or the
     * literal placeholders access_token and openid, starts a fresh authorization; otherwise
     * WXEntryActivity checks whether the stored token is still valid.
     */
    public static void onStartWxLoginCallBack(String strAccess_token,String strOpenid, String strRefresh_token, String strRefresh_token_time)
    {
        s_strAccess_token = strAccess_token;
        s_strOpenid = strOpenid;
        s_strRefresh_token = strRefresh_token;
        s_strRefresh_token_time = strRefresh_token_time;
        if (null == strAccess_token || strAccess_token.equals("access_token") || null == strOpenid || strOpenid.equals("openid")) {
            Log.i("onWxAuthorize", "拉起微信授权登录");
            onWxAuthorize();
        } else {
            //检测accesstoken是否过期
            Log.i("getAccessTokenIsValid", "检验access_token是否有效");
            WXEntryActivity.getAccessTokenIsValid(s_strAccess_token, s_strOpenid);
        }
    }
    /**
     * Builds the SendAuth request with the snsapi_userinfo scope and a fresh state: wx_login_
     * followed by a 128-bit random number in decimal. api must already be created.
     */
    public static void onWxAuthorize()
    {
        SecureRandom rand = new SecureRandom();
        s_nState = rand.nextInt(Integer.MAX_VALUE);
        s_strState = "wx_login_" + new BigInteger(128, rand).toString();

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = s_strState;

        Log.i("state!!!!!!!!!!!!!!!!!:", s_strState);

        api.sendReq(req);
    }
    /**
     * Stores the handle that onJavaUseInfoToLua calls last, passing it the user info string.
     */
    public static void getLuaUseInfoFuncId(int funIdWxLoginCallBack)
    {
        s_nGetWxLoginFuncId = funIdWxLoginCallBack;
        System.out.println("funid:" + s_nGetWxLoginFuncId);
    }
    /**
     * Stores the three handles that onJavaUseInfoToLua calls, in this order, with the access
     * token, the refresh token and the refresh-token time.
     */
    public static void getLuaUseDefaultFuncId(int funIdAccessToken, int funIdRefreshToken, int funIdRefreshTokenTime)
    {
        s_nGetAccessTokenFuncId = funIdAccessToken;
        s_nGetRefreshTokenFuncId = funIdRefreshToken;
        s_nGetRefreshTokenTimeFuncId = funIdRefreshTokenTime;
        System.out.println("s_nGetAccessTokenFuncId:" + s_nGetAccessTokenFuncId);
        System.out.println("s_nGetRefreshTokenFuncId:" + s_nGetRefreshTokenFuncId);
        System.out.println("s_nGetRefreshTokenTimeFuncId:" + s_nGetRefreshTokenTimeFuncId);
    }
    /**
     * Answers Lua with 1 when the WeChat app is installed and supports the API, and with 0
     * otherwise. Both checks go through api, so getAppidWithAppsecretForLua must have run first.
     */
    public static void getDownloadWxAppProFuncId(int funIdDownloadWxAppPro)
    {
        s_nDownloadWxAppProFuncId = funIdDownloadWxAppPro;
        boolean bDownloadWxApp;
        if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
            bDownloadWxApp = true;
        } else {
            bDownloadWxApp = false;
        }
        if(bDownloadWxApp==true)
        {
            strIsDownWeChat="1";
        }
        else
        {
            strIsDownWeChat="0";
        }
        instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_nDownloadWxAppProFuncId,strIsDownWeChat);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(s_nDownloadWxAppProFuncId);
            }
        });
        System.out.println("s_nGetAccessTokenFuncId:" + s_nDownloadWxAppProFuncId);
    }
    /**
     * Static so the GL-thread runnable can read the value set just before it is posted.
     */
    static String strIsDownWeChat="";
    /**
     * Creates api and registers the app ID with it, and every later WeChat call depends on that;
     * the secret is only stored in APP_SECRET.
     */
    private static void getAppidWithAppsecretForLua(String appid, String appsecret)
    {
        APP_ID = appid;
        APP_SECRET = appsecret;
        api = WXAPIFactory.createWXAPI(instance, APP_ID, true);
        boolean isok = api.registerApp(APP_ID);
        Log.i("isok", "isok" +isok);
    }

    /**
     * Runs on the GL thread and calls four Lua handles in a fixed order: access token, refresh
     * token, refresh-token time, then the user info string. Each handle is released right after
     * its call, so all four must be set again before the next login.
     */
    public static void onJavaUseInfoToLua(final String wxUseInfo)
    {
        instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("s_nGetAccessTokenFuncId:" + s_nGetAccessTokenFuncId);
                System.out.println("s_nGetRefreshTokenFuncId:" + s_nGetRefreshTokenFuncId);
                System.out.println("s_nGetRefreshTokenTimeFuncId:" + s_nGetRefreshTokenTimeFuncId);
                int nAccessToken = Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_nGetAccessTokenFuncId,s_strAccess_token);
                System.out.println("nAccessToken:" + nAccessToken);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(s_nGetAccessTokenFuncId);
                int nRefreshToken = Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_nGetRefreshTokenFuncId,s_strRefresh_token);
                System.out.println("nRefreshToken:" + nRefreshToken);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(s_nGetRefreshTokenFuncId);
                int nRefreshTokenTime = Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_nGetRefreshTokenTimeFuncId,s_strRefresh_token_time);
                System.out.println("nRefreshTokenTime:" + nRefreshTokenTime);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(s_nGetRefreshTokenTimeFuncId);
                int nWxLoginFun = Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_nGetWxLoginFuncId,wxUseInfo);
                System.out.println("nWxLoginFun:" + nWxLoginFun);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(s_nGetWxLoginFuncId);
            }
        });
    }

    /**
     * Forwards every activity result to ImagePicker, which onCreate initialized.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ImagePicker.getInstance().onActivityResult(requestCode, resultCode, data);
    }
    //获取wifi和电信信号
    public static String GetWifiorPhoneAssi(){
        // Returns JSON with isnetwork 0, a nettype and a 0 to 3 state when Wi-Fi or mobile is up,
        // or isnetwork 1 and nettype none when there is no active network.
        jsonObjectReturn = new JSONObject();
        try {
            //获取wifi连接状态
            wifiState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            //获取电信网络信息
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // A null mobile info is stored as null, so the mobile branch below is skipped.
            gprsState = mobileInfo == null ? null : mobileInfo.getState();
            //监测网络是否存在
            if(connectivityManager.getActiveNetworkInfo() != null){
                //wifi信号处理
                if (wifiState == NetworkInfo.State.CONNECTED|| wifiState == NetworkInfo.State.CONNECTING) {
                    wifiInfo = wifiManager.getConnectionInfo();
                    final int wifiRssi = wifiInfo.getRssi();
                    //计算信号从0-3
                    final int wifiLevel= WifiManager.calculateSignalLevel(wifiRssi, 4);
                    jsonObjectReturn.put("isnetwork",0);
                    jsonObjectReturn.put("nettype", "wifi");
                    jsonObjectReturn.put("state", wifiLevel);
                }
                //电信信号
                if (gprsState == NetworkInfo.State.CONNECTED || gprsState == NetworkInfo.State.CONNECTING) {
                    // When Wi-Fi and mobile are both up, these puts overwrite the Wi-Fi entries,
                    // so mobile is reported. The buckets are: -49 to 0 gives 3, -93 to -50 gives
                    // 2, -109 to -94 gives 1, and -110 or lower gives 0. A positive reading
                    // matches no bucket and stays 0; for example, -73 gives 2.
                    int gprsLevel = 0;
                    if (phoneAssi <= 0 && phoneAssi > -50) {
                        gprsLevel = 3;
                    } else if (phoneAssi <= -50 && phoneAssi > -94) {
                        gprsLevel = 2;
                    } else if (phoneAssi <= -94 && phoneAssi > -110) {
                        gprsLevel = 1;
                    } else if (phoneAssi <= -110) {
                        gprsLevel = 0;
                    }
                    jsonObjectReturn.put("isnetwork",0);
                    jsonObjectReturn.put("nettype", netType);
                    jsonObjectReturn.put("state", gprsLevel);
                }
            }else{
                jsonObjectReturn.put("isnetwork",1);
                jsonObjectReturn.put("nettype","none");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If an active network exists but neither Wi-Fi nor mobile is connected, the object stays
        // empty. getInt then throws, the catch logs it, and the method returns an empty JSON
        // object.
        try {
            System.out.print("返回一数据："+jsonObjectReturn.getInt("isnetwork"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObjectReturn.toString();
    }

    /**
     * 获取移动网络信号强度(dBm)，取不到时返回 -1
     * @return
     */
    public int getMobileDbm() {
        // Starts at -1, so having no registered cell, running below JELLY_BEAN_MR1 or hitting any
        // exception all return -1.
        int dbm = -1;
        try {
            TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

            // 需要动态权限申请权限 ACCESS_COARSE_LOCATION\ACCESS_FINE_LOCATION
            List<CellInfo> cellInfoList = null;
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
                cellInfoList = tm.getAllCellInfo();
            }

            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1 && cellInfoList!=null){
                // Only registered cells count; if several are registered, the last one in the list
                // wins.
                for (CellInfo cellInfo : cellInfoList) {
                    if (!cellInfo.isRegistered()) continue;
                    if (cellInfo instanceof CellInfoGsm) {
                        CellSignalStrengthGsm cellSignalStrengthGsm = ((CellInfoGsm) cellInfo).getCellSignalStrength();
                        dbm = cellSignalStrengthGsm.getDbm();
                    } else if (cellInfo instanceof CellInfoCdma) {
                        CellSignalStrengthCdma cellSignalStrengthCdma = ((CellInfoCdma) cellInfo).getCellSignalStrength();
                        dbm = cellSignalStrengthCdma.getDbm();
                    } else if (cellInfo instanceof CellInfoWcdma) {
                        // CellInfoWcdma.getCellSignalStrength needs JELLY_BEAN_MR2, so on MR1 a
                        // WCDMA cell leaves dbm unchanged.
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
                            CellSignalStrengthWcdma cellSignalStrengthWcdma = ((CellInfoWcdma) cellInfo).getCellSignalStrength();
                            dbm = cellSignalStrengthWcdma.getDbm();
                        }
                    } else if (cellInfo instanceof CellInfoLte) {
                        CellSignalStrengthLte cellSignalStrengthLte = ((CellInfoLte) cellInfo).getCellSignalStrength();
                        dbm = cellSignalStrengthLte.getDbm();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dbm;
    }
    /**
     * Returns the last battery readings pushed by onListener; both stay 0 until the receiver first
     * fires.
     */
    public static String getElectricity()
    {
        JSONObject jElectricty = new JSONObject();
        try {

            jElectricty.put("sElectricity", sElectricity);
            jElectricty.put("iElectricityLevel", iElectricityLevel);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jElectricty.toString();
    }

    /**
     * level must be a decimal integer string. The bucket is level/20+1, capped at 5: 0 gives 1, 45
     * gives 3, 99 gives 5, and 100 gives 6, which is capped to 5.
     */
    @Override
    public void onListener(String level) {
        sElectricity = Integer.parseInt(level);
        iElectricityLevel = Math.min(Integer.parseInt(level)/20 + 1, 5);
    }
    //保存照片到相册里面
    public static void savePhotoCreame(String name,String localPath,int SavePhotocallback){
        // Inserts the file into the media store under name on the UI thread. A missing file
        // answers Lua with false and returns; otherwise a media-scan broadcast is sent and Lua
        // gets true.
        instance.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                File newPic = new File(localPath);
                try {
                    String result = MediaStore.Images.Media.insertImage(instance.getContentResolver(),
                            newPic.getAbsolutePath(), name, null);
                    System.out.println("开始启动:"+ newPic.getAbsolutePath()+"result:"+result);
                } catch (FileNotFoundException e) {
                    instance.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(SavePhotocallback,"false");
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(SavePhotocallback);
                        }
                    });
                    e.printStackTrace();
                    return;
                }
                // 通知图库更新
                instance.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + newPic.getAbsolutePath())));
                instance.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(SavePhotocallback,"true");
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(SavePhotocallback);
                    }
                });
            }
        });
    }

    /**动态申请权限*/
    // 检查指定权限
    public static String checkPermission(String permissionName) {
        // Returns the string true or false for Lua; no permission request is made here.
        String strPermissionResult = "";
        boolean isPermission = PermissionsUtil.hasPermission(instance, permissionName);
        if (isPermission) {
            strPermissionResult = "true";
        } else {
            strPermissionResult = "false";
        }
        return strPermissionResult;
    }
    /**
     * Opens this app's system settings page through PermissionsUtil.
     */
    public static void goToSetting() {

        PermissionsUtil.gotoSetting(instance);

    }
    // 检查指定权限，没有时申请
    public static void checkOrRequestPermission(String permissionName,final int permissionCallBack) {
        // An already granted permission answers true at once; otherwise requestPermission shows
        // the tip dialog and answers later from its listener.
        boolean isPermission = PermissionsUtil.hasPermission(instance, permissionName);
        if (isPermission) {
            instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(permissionCallBack,"true");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(permissionCallBack);
                }
            });
        }else{
            requestPermission(permissionName,permissionCallBack);
        }
    }
    /**
     * Requests one permission with a tip dialog; the grant or denial is reported through
     * sendLuaCallBack, which releases the handle after one call.
     */
    public static void requestPermission(String permissionName,final int permissionCallBack) {
        PermissionsUtil.TipInfo tip = new PermissionsUtil.TipInfo("提示", "需要获取相应权限", "拒绝", "打开权限");
        PermissionsUtil.requestPermission(instance, new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permissions) {
                //权限获取成功 回调成功
                sendLuaCallBack(true,permissionCallBack);
            }

            @Override
            public void permissionDenied(@NonNull String[] permissions) {
                // 权限获取失败   回调失败
                sendLuaCallBack(false,permissionCallBack);
            }
        }, new String[]{permissionName}, true, tip);
    }

    /**
     * Calls the handle with true or false on the GL thread and then releases it.
     */
    private static void sendLuaCallBack(boolean isSuccess,final int permissionCallBack){
        if (isSuccess){
            instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(permissionCallBack,"true");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(permissionCallBack);
                }
            });
        }else {
            instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(permissionCallBack,"false");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(permissionCallBack);
                }
            });
        }
    }


    /**
     * Returns the collected IDs and build fields as JSON directly. The Lua handle only receives
     * true, or false when building the JSON failed and the string stayed empty.
     */
    public static String getDeviceInfo( final int CallbackLuaInfo){
        String AndroidID = AppActivity.getAndroidId(instance);
        String IMEI = getIMEINumber();
        String MAC = getMac();
        String SerialNumber = android.os.Build.SERIAL;

        String jsonString = "";
        try {
            //声明数据
            JSONObject infoObject = new JSONObject();
            //放入数据
            infoObject.put("AndroidID", AndroidID);
            infoObject.put("IMEI", IMEI);
            infoObject.put("MAC", MAC);
            infoObject.put("SerialNumber", SerialNumber);
            infoObject.put("Brand", android.os.Build.BRAND);
            infoObject.put("DeviceType", android.os.Build.MODEL);
            jsonString = infoObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 回调给lua 层
        if (!jsonString.isEmpty()){
            instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(CallbackLuaInfo,"true");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(CallbackLuaInfo);
                }
            });
        }else {
            instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(CallbackLuaInfo,"false");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(CallbackLuaInfo);
                }
            });
        }
        return  jsonString;
    }
    /**
     * Chooses a NetworkUtils lookup by API level: one for below M, one for M up to but not
     * including N, and one for N or later.
     */
    public static String getMac(){
        String mac = "";
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            mac = NetworkUtils.getMacDefault(instance);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            mac = NetworkUtils.getMacAddress();
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            mac = NetworkUtils.getAdresseMAC(instance);
        }
        return mac;
    }
    public static String getAndroidId(Context context){
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    //打开微信
    public static void openWeChat(final int functionOpenWeChatCallback){
        // Launches the LauncherUI activity directly. Success means startActivity did not throw; a
        // missing app raises ActivityNotFoundException, which is reported to Lua as false.
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            instance.startActivity(intent);
            instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(functionOpenWeChatCallback,"true");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(functionOpenWeChatCallback);
                }
            });
        } catch (ActivityNotFoundException e) {
            instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(functionOpenWeChatCallback,"false");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(functionOpenWeChatCallback);
                }
            });
        }
    }
}
