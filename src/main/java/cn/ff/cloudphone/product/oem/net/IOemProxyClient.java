/*
 * Declares Retrofit endpoints for proxy (VPN) data: the use count per device, the list of proxy
 * links with their cities, and the proxy plans per device. Each returns an RxJava Observable of an
 * OemResult subclass that keeps its payload under data. ProxyLink and its nested City both
 * implement Selectable and store a volatile selection flag that a list can toggle. ProxyLink also
 * holds showLayer and clickedPosition view state beside the server fields. ProxyPlan orders plans
 * by their partial value, highest first.
 */
package cn.ff.cloudphone.product.oem.net;

import com.google.gson.annotations.SerializedName;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface IOemProxyClient {

    /**
     * 查询VPN已经使用数量
     */
    @GET("/api/agent/usecount")
    Observable<VPNUseCount> getVPNUseCount(@Query("device_id") String deviceId);

    /**
     * 代理链接列表
     */
    @GET("/api/agent/links")
    Observable<GetProxyLinkList> getProxyLinkList();

    /**
     * VPN套餐列表
     */
    @GET("/api/agent/packages")
    Observable<GetProxyPlanResp> getProxyPlanList(@Query("device_id") String deviceId);


    /**
     * Shared contract for items whose selection flag is toggled in a list; both implementations
     * here simply store the flag.
     */
    interface Selectable {
        void setSelected(boolean isSelected);
        boolean isSelected();
    }

    class VPNUseCount extends OemResult {
        @SerializedName("data")
        public Data data;

        public static class Data{
            @SerializedName("use")
            public int useCount;
        }
    }

    class GetProxyLinkList extends OemResult {
        @SerializedName("data")
        public List<ProxyLink> links;
    }

    class ProxyLink implements Selectable {
        @SerializedName("id")
        public int id;

        @SerializedName("name")
        public String name;

        @SerializedName("total")
        public String total;

        @SerializedName("city")
        public List<City> city;

        /**
         * The field is volatile, so a flag set on one thread is seen by readers on another. It
         * also carries a SerializedName, so Gson reads and writes it like the server fields.
         */
        @SerializedName("isSelected")
        private volatile boolean isSelected = false;

        /**
         * showLayer and clickedPosition start at 0. Gson builds the object through the implicit
         * no-arg constructor, so they stay 0 when the JSON lacks them.
         */
        @SerializedName("showLayer")
        public int showLayer = 0;

        @SerializedName("clickedPosition")
        public int clickedPosition = 0;

        @Override
        public boolean isSelected() {
            return isSelected;
        }

        @Override
        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public int cityCount() {
            return city.size();
        }

        /**
         * A pos at or past the end returns null instead of throwing; for example, pos 3 on a list
         * of three cities gives null.
         */
        public City getCity(int pos) {
            return city.size() <= pos ? null : city.get(pos);
        }

        /**
         * An empty city list gives false.
         */
        public boolean hasCity() {
            return city.size() > 0;
        }

        /**
         * The total field is printed under the label count.
         */
        @Override
        public String toString() {
            return "ProxyLink{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", count='" + total + '\'' +
                    ", city=" + city +
                    ", isSelected=" + isSelected +
                    ", showLayer=" + showLayer +
                    ", clickedPosition=" + clickedPosition +
                    '}';
        }


        /**
         * A city under a proxy link, with its own selection flag, so a link and each of its cities
         * are selected independently.
         */
        public static class City implements Selectable {
            @SerializedName("id")
            public String id;

            @SerializedName("name")
            public String name;

            @SerializedName("total")
            public String total;

            @SerializedName("parent")
            public String parent;

            @SerializedName("isSelected")
            private volatile boolean isSelected = false;

            public City() {
            }

            @Override
            public boolean isSelected() {
                return isSelected;
            }

            @Override
            public void setSelected(boolean selected) {
                isSelected = selected;
            }

            @Override
            public String toString() {
                return "City{" +
                        "id='" + id + '\'' +
                        ", name='" + name + '\'' +
                        ", total='" + total + '\'' +
                        ", parent='" + parent + '\'' +
                        ", isSelected=" + isSelected +
                        '}';
            }
        }
    }

    class GetProxyPlanResp extends OemResult {
        @SerializedName("data")
        public List<ProxyPlan> plans;
    }

    /**
     * Implements raw Comparable, so compareTo casts its argument and throws ClassCastException for
     * anything that is not a ProxyPlan. Sorting a list of plans orders them by partial, highest
     * first.
     */
    class ProxyPlan implements Comparable {
        @SerializedName("pack_id")
        public int packId;

        @SerializedName("title")
        public String title;

        @SerializedName("price")
        public String price;

        @SerializedName("days")
        public int days;

        @SerializedName("name")
        public String name;

        @SerializedName("label")
        public String label;

        @SerializedName("label_color")
        public String labelColor;

        @SerializedName("partial")
        public float partial;

        @SerializedName("cost")
        public String cost;


        // 从高到低排序
        @Override
        public int compareTo(Object o) {
            return compareByPartial((ProxyPlan) o);
        }

        /**
         * Parses the price string on every call; a non-numeric price throws NumberFormatException
         * and a null price throws NullPointerException.
         */
        public float getPriceValue() {
            return Float.parseFloat(this.price);
        }

        /**
         * A null argument returns 0, so it compares as equal. The operands are swapped so that a
         * larger partial sorts first: with this.partial 0.5 and o.partial 0.8, Float.compare(0.8,
         * 0.5) is 1, which places this after o.
         */
        public int compareByPartial(ProxyPlan o) {
            if (o==null) {
                return 0;
            }
            return Float.compare(o.partial, partial);
        }
    }


}
