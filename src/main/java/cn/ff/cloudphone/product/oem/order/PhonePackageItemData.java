/*
 * Serializable record of one phone package order, passed between screens as an intent extra and
 * filled from JSON through Gson, as its annotation shows. Counts, prices, ids and display text all
 * sit in public fields with no checks. toString prints each field except labelColor.
 */
package cn.ff.cloudphone.product.oem.order;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 手机套餐条目
 */
public class PhonePackageItemData implements Serializable {
  public int mDays;
  /**
   * Unit price; the checkout total multiplies it by number.
   */
  public float mPrice;
  public int mPlanId;
  public String name;
  /**
   * Original price as text; an empty value leaves the checkout cost label blank.
   */
  public String cost;
  public String label;
  /**
   * Read from the JSON key label_color; the other fields use their own names as keys.
   */
  public @SerializedName("label_color") String labelColor;
  public String title;
  public String packCateId;
  public int number;
  public String nickName;
  /**
   * Chooses which order badge the checkout screen draws.
   */
  public boolean isNormal;
  public String devicesId;
  public int buyType;
  public String packName;
  /**
   * Boxed, so it may be null, unlike the primitive counts.
   */
  public Integer deviceCount;
  public int purchaseCount;

  @Override public String toString() {
    return "PhonePackageItemData{"
        + "mDays="
        + mDays
        + ", mPrice="
        + mPrice
        + ", mPlanId="
        + mPlanId
        + ", name='"
        + name
        + '\''
        + ", cost='"
        + cost
        + '\''
        + ", label='"
        + label
        + '\''
        + ", title='"
        + title
        + '\''
        + ", packCateId='"
        + packCateId
        + '\''
        + ", number="
        + number
        + ", nickName='"
        + nickName
        + '\''
        + ", isNormal="
        + isNormal
        + ", devicesId='"
        + devicesId
        + '\''
        + ", buyType="
        + buyType
        + ", packName='"
        + packName
        + '\''
        + ", deviceCount="
        + deviceCount
        + ", purchaseCount="
        + purchaseCount
        + '}';
  }
}
