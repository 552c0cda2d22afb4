// Stand-in for the Xiaomi game SDK's platform (sign-in, billing, exit): no Xiaomi service is
// reached. Sign-in answers the account that a test or run set with setAccount, else cancelled
// (-12); payment answers unpaid (-18004) unless a test's own call to setPaid says otherwise; both
// fail (-102, -18003) before Init. Exit answers that the player leaves (10001).
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class MiCommplatform {
    private static final MiCommplatform sInstance = new MiCommplatform();
    private static MiAccountInfo sAccount;
    private static boolean sPaid;
    private MiAppInfo mAppInfo;
    private Activity mMainActivity;

    public static void Init(Context context, MiAppInfo appInfo) {
        sInstance.mAppInfo = appInfo;
    }

    public static MiCommplatform getInstance() {
        return sInstance;
    }

    /** The account the next sign-ins answer; null answers cancelled. */
    public static void setAccount(MiAccountInfo account) {
        sAccount = account;
    }

    /** Whether the next payments are paid. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public void onMainActivityCreate(Activity activity) {
        mMainActivity = activity;
    }

    public void onMainActivityDestory() {
        mMainActivity = null;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        if (mAppInfo == null) {
            listener.finishLoginProcess(-102, null);
        } else if (sAccount == null) {
            listener.finishLoginProcess(-12, null);
        } else {
            listener.finishLoginProcess(0, sAccount);
        }
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        listener.finishPayProcess(mAppInfo == null ? -18003 : sPaid ? 0 : -18004);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(10001);
    }
}
