/*
 * Binds each order's number, type, amount, time and status into one row layout and colors the
 * status by its value.
 */
package cn.ff.cloudphone.product.oem.order;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.product.oem.net.IOemPayClient;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class OrderListAdapter extends BaseQuickAdapter<IOemPayClient.OrderInfo, BaseViewHolder> {
    public OrderListAdapter(int layoutResId, @Nullable List<IOemPayClient.OrderInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, IOemPayClient.OrderInfo item) {
        helper.setText(R.id.tv_order_id, item.orderNo);
        helper.setText(R.id.tv_order_type, item.orderType);
        helper.setText(R.id.tv_order_amount, item.orderAmount);
        helper.setText(R.id.tv_order_time, item.addTime);
        helper.setText(R.id.tv_order_status, item.status);
        // Status is matched as exact text: "待付款" and "交易关闭" each get their own color, and every
        // other value gets the main text color. Each branch sets a color because a recycled row
        // would otherwise keep the previous row's color.
        if (item.status.equals("待付款")) {
            helper.setTextColor(R.id.tv_order_status, ContextCompat.getColor(mContext, R.color.order_status_pending));
        } else if (item.status.equals("交易关闭")) {
            helper.setTextColor(R.id.tv_order_status, ContextCompat.getColor(mContext, R.color.order_status_close));
        }else {
            helper.setTextColor(R.id.tv_order_status, ContextCompat.getColor(mContext, R.color.color_text_main));
        }
    }
}
