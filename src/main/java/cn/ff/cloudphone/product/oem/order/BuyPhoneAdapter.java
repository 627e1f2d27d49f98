/*
 * Renders plan items in a list and gives one row, the selected one, a highlighted style. limitMode
 * chooses between two color and background schemes for the selected row and the label. convert,
 * getSelectedItem and setSelectedPosition share selectedPosition, and changing it redraws every
 * row. Sold-out items, where deviceCount is zero or less, never get the selected style and show a
 * sold-out marker.
 */
package cn.ff.cloudphone.product.oem.order;

import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.TextView;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.base.util.Util;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class BuyPhoneAdapter extends BaseQuickAdapter<PhonePackageItemData, BaseViewHolder> {
  /**
   * Defaults to 0, so the first item counts as selected until setSelectedPosition is called; the
   * value is not range-checked.
   */
  private int selectedPosition;
  /**
   * True uses the branch the code labels normal mode, and false uses the super-mode colors.
   */
  boolean limitMode;

  public BuyPhoneAdapter(int layoutResId, @Nullable List<PhonePackageItemData> data,
      boolean limitMode) {
    super(layoutResId, data);
    this.limitMode = limitMode;
  }

  @Override protected void convert(BaseViewHolder helper, PhonePackageItemData item) {
    TextView tv_phone_cost = helper.getView(R.id.tv_phone_cost);
    // setFlags replaces all paint flags with strike-through alone, so anti-aliasing has to be
    // switched back on afterwards.
    tv_phone_cost.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    tv_phone_cost.getPaint().setAntiAlias(true);

    // A row gets the selected style only when it is at selectedPosition and is not sold out; a
    // null deviceCount counts as available. For example, deviceCount 0 at the selected position is
    // drawn unselected.
    if (helper.getAdapterPosition() == selectedPosition
        && (item.deviceCount == null || item.deviceCount > 0)) {
      if (limitMode) {
        //普通模式选中
        helper.setBackgroundRes(R.id.root_phone, R.drawable.bg_package_limit_bg);
        helper.setTextColor(R.id.tv_phone_name, ContextCompat.getColor(mContext, R.color.white));
        helper.setBackgroundRes(R.id.tv_phone_title, R.drawable.shape_phone_limit_price_bg);
        helper.setTextColor(R.id.tv_phone_cost, ContextCompat.getColor(mContext, R.color.white));
        helper.setTextColor(R.id.tv_phone_title, ContextCompat.getColor(mContext, R.color.oem_normal_month_color));
      } else {
        //超级模式选中
        helper.setBackgroundRes(R.id.root_phone, R.drawable.bg_super_package_limit_bg);
        helper.setTextColor(R.id.tv_phone_name, ContextCompat.getColor(mContext, R.color.vip_phone_name_color));
        helper.setTextColor(R.id.tv_phone_cost, ContextCompat.getColor(mContext, R.color.vip_phone_name_color));
        helper.setTextColor(R.id.tv_phone_price, ContextCompat.getColor(mContext, R.color.oem_super_title_color));
        helper.setTextColor(R.id.tv_phone_unit, ContextCompat.getColor(mContext, R.color.oem_super_title_color));
        helper.setBackgroundRes(R.id.tv_phone_title, R.drawable.shape_phone_super_limit_price_bg);

        helper.setTextColor(R.id.tv_phone_title, ContextCompat.getColor(mContext, R.color.oem_super_month_color));
      }
    } else {
      //未选中状态
      helper.setBackgroundRes(R.id.tv_phone_title, R.drawable.shape_phone_price_bg);
      helper.setBackgroundRes(R.id.root_phone, R.drawable.bg_package_bg);

      helper.setTextColor(R.id.tv_phone_name, ContextCompat.getColor(mContext, R.color.main_black_color));
      helper.setTextColor(R.id.tv_phone_title, ContextCompat.getColor(mContext, R.color.color_text_main));
      helper.setTextColor(R.id.tv_phone_cost, ContextCompat.getColor(mContext, R.color.color_text_main));
      //以下为超级模式
      if (!limitMode) {
        helper.setTextColor(R.id.tv_phone_price, ContextCompat.getColor(mContext, R.color.oem_price_color));
        helper.setTextColor(R.id.tv_phone_unit, ContextCompat.getColor(mContext, R.color.oem_price_color));
      }
    }
    // The label background depends only on the mode, not on whether the row is selected.
    if (limitMode) {
      helper.setBackgroundRes(R.id.tv_phone_label, R.drawable.buy_yellow_limit_bg);
    } else {
      helper.setBackgroundRes(R.id.tv_phone_label, R.drawable.buy_red_limit_bg);
    }

    helper.setText(R.id.tv_phone_name, item.name);
    helper.setText(R.id.tv_phone_label, item.label);

    String costs = Util.formatPrice(item.cost);
    // The currency sign is added only when the formatted cost is non-empty; otherwise the cost
    // text is left empty.
    String cost = TextUtils.isEmpty(costs) ? "" : "￥" + costs;
    helper.setText(R.id.tv_phone_cost, cost);
    helper.setText(R.id.tv_phone_price, Util.formatPrice(String.valueOf(item.mPrice)));
    helper.setText(R.id.tv_phone_title, item.title);
    // setGone shows the view when the flag is true, so the title and label appear only when they
    // have text.
    helper.setGone(R.id.tv_phone_title, !TextUtils.isEmpty(item.title));
    helper.setGone(R.id.tv_phone_label, !TextUtils.isEmpty(item.label));

    //label颜色设置
    if (!TextUtils.isEmpty(item.label) && !TextUtils.isEmpty(item.labelColor)) {
      try {
        // An unparseable color string throws and is caught, and the label then keeps whatever text
        // color it already had.
        int color = Color.parseColor(item.labelColor);
        helper.setTextColor(R.id.tv_phone_label, color);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    //售罄状态
    helper.setGone(R.id.tv_phone_sold_out,
        item.deviceCount != null && item.deviceCount <= 0 ? true : false);
  }

  //获取选中的item
  public PhonePackageItemData getSelectedItem() {
    // An empty list gives null; otherwise selectedPosition has to be within the data range or get
    // throws.
    if (getData().size() == 0) {
      return null;
    }

    return getData().get(selectedPosition);
  }

  public void setSelectedPosition(int currentItemPosition) {
    selectedPosition = currentItemPosition;
    // The whole list is redrawn so that the previously selected row also goes back to the
    // unselected style.
    notifyDataSetChanged();
  }
}
