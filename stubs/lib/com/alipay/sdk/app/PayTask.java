// Stand-in for the unserved Alipay SDK: only the members this app calls.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Never pays: payV2 answers "6001" (the user left without paying). Only a test may switch it to
 * answer "9000" (paid) through setPaidForTest.
 */
public class PayTask {

    private static volatile boolean paidForTest;

    /** For tests only: true makes payV2 answer paid ("9000"), false (the default) unpaid. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public PayTask(Activity activity) {
    }

    /** Runs the payment for the signed order string and returns resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (paidForTest) {
            result.put("resultStatus", "9000");
            result.put("result", orderInfo);
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户中途取消");
        }
        return result;
    }
}
