/*
 * Declares two Retrofit GET endpoints, each returning an RxJava Observable. One reports how many
 * cloud machines can be opened and the other reports their price. Each response extends OemResult
 * and keeps its payload under the JSON key data in a small holder class.
 */
package cn.ff.cloudphone.product.oem.net;

import com.google.gson.annotations.SerializedName;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface IOemMachinesClient {

    /**
     * 获取可开通云机数量
     */
    @GET("/api/machines/howmany")
    Observable<MachineCountResp> getMachineCount();

    /**
     * 获取云机价格
     */
    @GET("/api/machines/howmuch")
    Observable<MachinePriceResp> getPrice();

    class Use {
        @SerializedName("use")
        public int useCount;
    }

    class MachineCountResp extends OemResult {
        @SerializedName("data")
        public Use countInfo;
    }

    class Price{
        @SerializedName("price")
        public int price;
    }
    class MachinePriceResp extends OemResult {
        @SerializedName("data")
        public Price priceInfo;
    }

}
