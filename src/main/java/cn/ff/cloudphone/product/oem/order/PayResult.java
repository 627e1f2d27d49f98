package cn.ff.cloudphone.product.oem.order;

import android.text.TextUtils;

import java.util.Map;

/**
 * Alipay's payV2 result map: "resultStatus" ("9000" paid, "6001" cancelled), and "result".
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String orderNo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            }
        }
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultInfo() {
        return result;
    }
}
