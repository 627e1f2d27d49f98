package cn.ff.cloudphone.product.oem.order;

import java.io.Serializable;

/**
 * 二维码支付信息
 */
public class QCCodeBean implements Serializable {
    /**
     * 订单字符串
     */
    public String mOrderStr;
    /**
     * 支付订单号
     */
    public String mOrdreNo;
    /**
     * 支付渠道
     */
    public String mChannel;
    /**
     * 订单过期时间（分钟）
     */
    public int expireMinute;
}
