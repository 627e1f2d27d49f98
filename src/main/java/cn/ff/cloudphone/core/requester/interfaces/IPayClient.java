/*
 * Creates payment orders and checks their status. genPay and genVPNPay post different request
 * shapes to separate create paths, and the reply's data key holds an Order with an order number
 * and expiry minutes. checkPayResult looks an order up by order_no and returns an int status.
 */
package cn.ff.cloudphone.core.requester.interfaces;

import cn.ff.cloudphone.base.Result;

import com.google.gson.annotations.SerializedName;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface IPayClient
{
    @POST("/0/pro/order/create") Observable<GenPayResp> genPay(@Body GenPayReq req);

    @POST("/0/pro/order/create_vpn") Observable<GenPayResp> genVPNPay(@Body GenVPNPayReq req);

    /**
     * Takes an order number of the kind found in Order.orderNo, passed as a query parameter, and
     * returns only an int status.
     */
    @GET("/0/pro/order/status") Observable<CheckPayResultResp> checkPayResult(@Query("order_no") String orderNo);

    /**
     * Has no constructor. Callers fill the public fields, and any left unset keep Java defaults:
     * 0, 0.0f or null.
     */
    class GenPayReq
    {
        @SerializedName("uid") public String uid;
        @SerializedName("channel") public String channel;
        @SerializedName("pack_id") public int packId;
        @SerializedName("pack_amount") public float packAmount;


        @SerializedName("order_type") public int orderType;

        @SerializedName("device_count") public int deviceCount;
        @SerializedName("device_name") public String deviceName;
        @SerializedName("device_id") public String deviceId;
    }


    /**
     * Same as GenPayReq minus device_count and device_name, plus bandwidth; both calls return
     * GenPayResp.
     */
    class GenVPNPayReq
    {
        @SerializedName("uid") public String uid;
        @SerializedName("channel") public String channel;
        @SerializedName("pack_id") public int packId;
        @SerializedName("pack_amount") public float packAmount;


        @SerializedName("order_type") public int orderType;

        @SerializedName("device_id") public String deviceId;
        @SerializedName("bandwidth") public int bandwidth;
    }


    class GenPayResp extends Result
    {
        @SerializedName("data") public Order order;
    }


    class CheckPayResultResp extends Result
    {
        @SerializedName("status") public int status;
    }

    /**
     * orderStr and channel are kept as plain strings from the server; nothing here parses them.
     */
    class Order
    {
        @SerializedName("channel") public String channel;
        @SerializedName("order_str") public String orderStr;
        @SerializedName("order_no") public String orderNo; //订单号
        @SerializedName("expire_minute") public int expireMinute; //过期时间
    }
}
