/*
 * Wraps the result map of an Alipay payV2 call; a null map leaves both fields null.
 */
package cn.ff.cloudphone.product.oem.order;

import java.util.Map;

/**
 * Alipay's payV2 result map: "resultStatus" ("9000" paid, "6001" cancelled), and "result".
 */
public class PayResult {
    private String resultStatus;
    private String result;
    /**
     * Filled only by setOrderNo; the constructor does not read it from the map.
     */
    private String orderNo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
            result = rawResult.get("result");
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
