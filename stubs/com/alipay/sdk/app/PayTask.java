// Stand-in for Alipay's payment SDK: no payment is made. payV2 answers unpaid (resultStatus 6001,
// cancelled) unless a test's own call to setResultStatus says otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String sResultStatus = "6001";
    private final Activity mActivity;

    public PayTask(Activity activity) {
        mActivity = activity;
    }

    public static void setResultStatus(String resultStatus) {
        sResultStatus = resultStatus;
    }

    /**
     * Answers at once; Alipay's payV2 runs the real payment, blocking until it ends.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", sResultStatus);
        result.put("result", "9000".equals(sResultStatus) ? orderInfo : "");
        result.put("memo", "9000".equals(sResultStatus) ? "" : "cancelled");
        return result;
    }
}
