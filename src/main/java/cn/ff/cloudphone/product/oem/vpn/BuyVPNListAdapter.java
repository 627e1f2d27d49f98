/*
 * Binds each proxy plan to a list row: optional label, name, price, optional title and a
 * struck-through original cost. It styles the row as selected or unselected by comparing the
 * holder's adapter position with one stored index. setSelectedPosition changes that index and
 * rebinds every row through notifyDataSetChanged. Only the row whose position matches gets the
 * blue shadow, primary background and white text, and getSelectedPosition lets callers read which
 * plan is chosen. The index starts at 0, so the first plan is highlighted before any selection is
 * made.
 */
package cn.ff.cloudphone.product.oem.vpn;

import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.base.ui.ShadowDrawable;
import cn.ff.cloudphone.base.util.DrawableUtils;
import cn.ff.cloudphone.base.util.Util;
import cn.ff.cloudphone.product.oem.net.IOemProxyClient;

import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 购买vpn列表适配器
 */
public class BuyVPNListAdapter extends BaseQuickAdapter<IOemProxyClient.ProxyPlan, BaseViewHolder> {
    /**
     * Row that is drawn highlighted. It is not checked against the data size, so a value outside
     * the list leaves every row unselected.
     */
    private int selectedPosition = 0;

    public BuyVPNListAdapter(int layoutResId, @Nullable List<IOemProxyClient.ProxyPlan> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, IOemProxyClient.ProxyPlan item) {
        // The current adapter position is what selectedPosition is compared against, so the
        // highlight follows positions rather than plan objects.
        int position = helper.getAdapterPosition();

        // A null or empty label hides the label view. Otherwise its text is set, and its
        // background is tinted only when a color string is also present.
        if (TextUtils.isEmpty(item.label)) {
            helper.setGone(R.id.tv_label, false);
        } else {
            String colorStr = item.labelColor;
            if (!TextUtils.isEmpty(colorStr)) {
                // Color.parseColor accepts strings such as "#FF5A5A" and throws
                // IllegalArgumentException for text it cannot parse, so labelColor must be in that
                // form.
                int color = Color.parseColor(colorStr);
                float radius = mContext.getResources().getDimension(R.dimen.buy_vpn_list_label_radius);
                helper.getView(R.id.tv_label).setBackground(
                        DrawableUtils.createShape(color, color, 0, radius, radius, 0.0f, radius, radius, radius, 0.0f, radius)
                );
            }
            helper.setText(R.id.tv_label, item.label);
            helper.setGone(R.id.tv_label, true);
        }
        ShadowDrawable shadowDrawable;
        // The selected branch uses a light-blue shadow on the primary color with white text. The
        // other branch uses a light-black shadow on white with dark text. Both branches set every
        // text color, so a recycled row never keeps the previous item's colors.
        if (position == selectedPosition) {
            shadowDrawable = new ShadowDrawable.Builder()
                    .setShadowColor(mContext.getResources().getColor(R.color.shadow_light_blue))
                    .setOffsetX(SizeUtils.dp2px(3.0f))
                    .setOffsetY(SizeUtils.dp2px(3.0f))
                    .setBgColor(mContext.getResources().getColor(R.color.colorPrimary))
                    .setShapeRadius(SizeUtils.dp2px(6.0f))
                    .setShadowRadius(SizeUtils.dp2px(6.0f))
                    .build();
            helper.setTextColor(R.id.tv_vpn_name, mContext.getResources().getColor(R.color.white));
            helper.setTextColor(R.id.tv_vpn_buy_cost, mContext.getResources().getColor(R.color.white));

            // Title styling is only applied when a title exists; whether the title view is shown
            // is decided further down.
            if (!TextUtils.isEmpty(item.title)) {
                helper.setBackgroundRes(R.id.tv_vpn_title, R.drawable.shape_solid_corners3_ff957c);
                helper.setTextColor(R.id.tv_vpn_title, mContext.getResources().getColor(R.color.white));
            }

        } else {
            shadowDrawable = new ShadowDrawable.Builder()
                    .setShadowColor(mContext.getResources().getColor(R.color.shadow_light_black))
                    .setOffsetX(SizeUtils.dp2px(3.0f))
                    .setOffsetY(SizeUtils.dp2px(3.0f))
                    .setBgColor(mContext.getResources().getColor(R.color.white))
                    .setShapeRadius(SizeUtils.dp2px(6.0f))
                    .setShadowRadius(SizeUtils.dp2px(6.0f))
                    .build();
            helper.setBackgroundRes(R.id.cl_root, R.drawable.shape_solid_corners6_color_white);
            helper.setTextColor(R.id.tv_vpn_buy_cost, mContext.getResources().getColor(R.color.color_text_main));
            helper.setTextColor(R.id.tv_vpn_name, mContext.getResources().getColor(R.color.main_black_color));
            if (!TextUtils.isEmpty(item.title)) {
                helper.setBackgroundRes(R.id.tv_vpn_title, R.drawable.shape_solid_corners3_ffefeb);
                helper.setTextColor(R.id.tv_vpn_title, mContext.getResources().getColor(R.color.un_selected_vpn_name));
            }

        }

        //启用软件绘制，展示阴影
        helper.getView(R.id.cl_root).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The shadow drawable becomes the root background on every bind, replacing whatever
        // background the row had before.
        ViewCompat.setBackground(helper.getView(R.id.cl_root), shadowDrawable);

        // The price goes through Util.formatPrice and gets a yuan sign prefix.
        helper.setText(R.id.tv_vpn_buy_amount, "￥" + Util.formatPrice(item.price));
        helper.setText(R.id.tv_vpn_name, item.name);

        if (TextUtils.isEmpty(item.title)) {
            helper.setGone(R.id.tv_vpn_title, false);
        } else {
            helper.setGone(R.id.tv_vpn_title, true);
            helper.setText(R.id.tv_vpn_title, item.title);
        }

        // A non-empty cost is shown as an original price with a line through it.
        TextView tvCost = helper.getView(R.id.tv_vpn_buy_cost);
        if (!TextUtils.isEmpty(item.cost)) {
            tvCost.setText("￥" + Util.formatPrice(item.cost));
            TextPaint textPaint = tvCost.getPaint();
            // setFlags replaces every paint flag rather than adding one, which is why
            // anti-aliasing is switched back on right after.
            textPaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            textPaint.setAntiAlias(true);
        } else {
            tvCost.setVisibility(View.GONE);
        }
    }


    /**
     * Calling this rebinds all rows, so the previously highlighted row and the new one both
     * refresh. Callers pass an adapter position.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
