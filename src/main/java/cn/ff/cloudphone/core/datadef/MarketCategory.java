/*
 * Market category whose id, name and icon come from JSON, and which is itself a list of MarketApp
 * entries.
 */
package cn.ff.cloudphone.core.datadef;

import cn.ff.cloudphone.base.util.ListDataSet;

import com.google.gson.annotations.SerializedName;

public class MarketCategory extends ListDataSet<MarketApp> {
    @SerializedName("cate_id")
    private String cateId;

    @SerializedName("cate_name")
    private String cateName;

    @SerializedName("icon")
    private String icon;

    MarketCategory(String cateId, String cateName, String icon) {
        this.cateId = cateId;
        this.cateName = cateName;
        this.icon = icon;
    }

    public String getCateId() {
        return cateId;
    }

    public String getCateName() {
        return cateName;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Takes over the other category's app list by reference, so both objects share it afterwards.
     * The id, name and icon are kept.
     */
    void updateFrom(MarketCategory category) {
        dataList = category.dataList;
    }
}
