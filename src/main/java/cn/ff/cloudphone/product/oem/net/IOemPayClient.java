/*
 * Declares the Retrofit endpoints for plans and orders, each returning an RxJava Observable, along
 * with the Gson-mapped request and response classes. A caller can list categories and pass a
 * category's packCateId to getPlanList. It can create an order with genOnkePay and pass the
 * returned OnekeyOrder.orderNo to getOrderState. Past orders are paged with getOrderList. Most
 * responses extend OemResult and keep their payload under data, but GenOnekeyResp extends Result.
 */
package cn.ff.cloudphone.product.oem.net;

import cn.ff.cloudphone.base.Result;

import com.google.gson.annotations.SerializedName;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface IOemPayClient {

    /**
     * 获取套餐分类
     */
    @GET("/api/package/categorys")
    Observable<CategoryResp> getPlanCategorys();

    /**
     * 获取套餐列表
     */
    @GET("/api/packages")
    Observable<PlanListResp> getPlanList(@Query("pack_cate_id") Integer pack_cate_id);

    /**
     * 一键续费生成订单
     */
    @POST("/api/machines/buys")
    Observable<GenOnekeyResp> genOnkePay(@Body GenOnekeyPayReq req);

    /**
     * 用户订单查询
     */
    @GET("/api/orders")
    Observable<GetOrderListReap> getOrderList(@Query("page_size") int page_size, @Query("page_index") int page_index);

    /**
     * 检测订单是否支付完成
     */
    @GET("/api/machines/order/state")
    Observable<OrderStateResp> getOrderState(@Query("order_no") String order_no);



    /**
     * The plans sit under data, while device_count sits beside data at the top level of the
     * response.
     */
    class PlanListResp extends OemResult {
        @SerializedName("data")
        public List<Plan> plans;

        /**
         * This is a boxed Integer, so it stays null when the response has no device_count key.
         */
        @SerializedName("device_count")
        public Integer deviceCount;
    }

    class Plan {
        @SerializedName("pack_id")
        public int packId;

        @SerializedName("days")
        public int days;

        /**
         * price arrives as a JSON number, while cost is kept as the string the server sends.
         */
        @SerializedName("price")
        public float price;

        @SerializedName("name")
        public String name;

        @SerializedName("cost")
        public String cost;

        @SerializedName("label")
        public String label;

        @SerializedName("title")
        public String title;

        @SerializedName("pack_cate_id")
        public String packCateId;

        @SerializedName("purchase_count")
        public int purchaseCount;
    }

    /**
     * Request body for genOnkePay; each field goes out under its annotated key, and the two int
     * fields hold 0 unless the caller sets them.
     */
    class GenOnekeyPayReq {
        @SerializedName("uid")
        public String uid;

        @SerializedName("channel")
        public String channel;

        @SerializedName("use")
        public int useCount;

        @SerializedName("order_type")
        public int orderType;
    }

    class CategoryResp extends OemResult {
        @SerializedName("data")
        public List<Category> categories;
    }

    class Category {
        @SerializedName("pack_cate_id")
        public int packCateId;
        @SerializedName("pack_cate_name")
        public String packCateName;
        /**
         * Gson maps the JSON value through the enum constants' SerializedName keys: "2" becomes
         * SUPER and "1" becomes NORMAL, and any other value leaves packType null.
         */
        @SerializedName("pack_type")
        public CategoryType packType;

        public enum CategoryType{
            @SerializedName("2")
            SUPER,

            @SerializedName("1")
            NORMAL,
        }
    }



    class GenOnekeyResp extends Result {
        @SerializedName("data")
        public OnekeyOrder order;
    }

    /**
     * Payload of genOnkePay; orderNo is the value to pass as order_no to getOrderState.
     */
    class OnekeyOrder {
        @SerializedName("orderno")
        public String orderNo;

        @SerializedName("orderStr")
        public String orderStr;

        /**
         * This is the expiry window in minutes as the server sends it.
         */
        @SerializedName("expireMinute")
        public int expireMinute;

        @SerializedName("channel")
        public String channel;
    }

    class GetOrderListReap extends OemResult {
        @SerializedName("data")
        public GetOrderListRespTemp orderList;
    }

    /**
     * Paging wrapper nested inside data; it carries the page index, page size and item count
     * reported by the server, together with that page's items.
     */
    class GetOrderListRespTemp {
        @SerializedName("page_index")
        public int pageIndex;
        @SerializedName("page_size")
        public int pageSize;
        @SerializedName("data_count")
        public int dataCount;
        @SerializedName("items")
        public List<OrderInfo> items;
    }

    /**
     * Every field except orderId is kept as a string, so amount, days and status must be parsed by
     * the caller before any numeric use.
     */
    class OrderInfo {
        @SerializedName("order_id")
        public int orderId;

        @SerializedName("order_no")
        public String orderNo;

        @SerializedName("order_type")
        public String orderType;

        @SerializedName("order_amount")
        public String orderAmount;

        @SerializedName("order_title")
        public String orderTitle;

        @SerializedName("days")
        public String days;

        @SerializedName("status")
        public String status;

        @SerializedName("add_time")
        public String addTime;
    }

    /**
     * useInfo binds to this interface's own Use class, not IOemMachinesClient.Use, because the
     * simple name resolves to the enclosing interface's member first.
     */
    class OrderStateResp extends OemResult {
        @SerializedName("data")
        public Use useInfo;
    }

    /**
     * Gson fills the private useCount by reflection when parsing, even though there is no accessor
     * for it here.
     */
    class Use {
        @SerializedName("use")
        private int useCount;
    }


}
