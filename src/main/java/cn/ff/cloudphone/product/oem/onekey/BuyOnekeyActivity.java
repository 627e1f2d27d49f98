/*
 * Lets the user choose how many one-key phones to buy. The counter starts at 1, minus stops at 1,
 * and plus stops at the available count loaded from the server; the total is recomputed from
 * number and unit price on each change. The count and the price come from two independent requests
 * started in onAppStatusReady, so either can finish first. Until both land, maxCount and price
 * stay 0 and the buy button refuses to continue. Once both are positive, the chosen number and the
 * unit price go to PayOnekeyActivity.
 */
package cn.ff.cloudphone.product.oem.onekey;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.base.stat.StatisticsManager;
import cn.ff.cloudphone.base.uibase.BaseActivity;
import cn.ff.cloudphone.base.util.ErrorHintUtil;
import cn.ff.cloudphone.base.util.ObserverImpl;
import cn.ff.cloudphone.base.util.RxTransformer;
import cn.ff.cloudphone.base.util.StatusBarUtil;
import cn.ff.cloudphone.base.util.Util;
import cn.ff.cloudphone.product.oem.net.IOemMachinesClient;
import cn.ff.cloudphone.product.oem.net.OemRequester;
import cn.ff.cloudphone.product.oem.order.OrderUtil;

import com.blankj.utilcode.util.ToastUtils;

/**
 * One-key purchase: shows the unit price and how many phones can still be opened, lets the user
 * pick a number up to that count and hands it to PayOnekeyActivity.
 */
public class BuyOnekeyActivity extends BaseActivity {

    private TextView tvPrice;
    private TextView tvCount;
    private TextView tvNumber;
    private TextView tvTotalPrice;
    /**
     * Unit price from the server, 0 until loadPrice succeeds; setNumber multiplies by it, so the
     * total shows 0 until then.
     */
    private int price;
    /**
     * Phones that can still be opened, set by the count observer; it stays 0 if that request
     * fails, which blocks both adding and buying.
     */
    private int maxCount;
    private int number = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.colorPrimary));
        StatusBarUtil.setLightMode(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_onekey);
        tvPrice = findViewById(R.id.tv_onekey_price);
        tvCount = findViewById(R.id.tv_onekey_count);
        tvNumber = findViewById(R.id.tv_number);
        tvTotalPrice = findViewById(R.id.tv_total_price);
        findViewById(R.id.iv_less).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().onEvent("BUY_ONEKEY_LESS_CLICK");
                // Lower bound is 1: a click at 1 does nothing, so number never reaches 0.
                if (number > 1) {
                    setNumber(number - 1);
                }
            }
        });
        findViewById(R.id.iv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().onEvent("BUY_ONEKEY_ADD_CLICK");
                // With maxCount 3 and number 3, the click shows the max-count toast instead of
                // going to 4; with maxCount 0, every click shows the toast.
                if (number < maxCount) {
                    setNumber(number + 1);
                } else {
                    ToastUtils.showShort(getString(R.string.onekey_max_count, maxCount));
                }
            }
        });
        findViewById(R.id.tv_onekey_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().onEvent("BUY_ONEKEY_BUY_CLICK");
                // Refuses to buy before both requests have succeeded, or when the server reports
                // no phones left; number is already kept within 1..maxCount by the click handlers.
                if (maxCount <= 0 || price <= 0) {
                    ToastUtils.showShort(R.string.onekey_unavailable);
                    return;
                }
                PayOnekeyActivity.start(BuyOnekeyActivity.this, number, price);
            }
        });
    }

    @Override
    protected void onAppStatusReady() {
        // Resets the counter before loading, so the total first shows 1 × price, with price still
        // 0.
        setNumber(1);
        loadMachineCount();
        loadPrice();
    }

    /**
     * Keeps number, its label and the total in step. The total is
     * OrderUtil.multiplyAndRound(number, price) passed through Util.formatPrice; for example, 3
     * phones at 25 format the product of 3 and 25.
     */
    private void setNumber(int number) {
        this.number = number;
        tvNumber.setText(String.valueOf(number));
        tvTotalPrice.setText(Util.formatPrice(String.valueOf(OrderUtil.multiplyAndRound(number, price))));
    }

    private void loadMachineCount() {
        // The shared observer writes the count text; this override only keeps the value so the
        // plus and buy buttons can check it.
        OnekeyActivity.loadMachineCount(new OnekeyActivity.MachineCountObserver(this, tvCount) {
            @Override
            protected void onCount(int count) {
                maxCount = count;
            }
        });
    }

    private void loadPrice() {
        OemRequester.getInstance().getMachinesClient().getPrice()
                .compose(RxTransformer.applySchedulers())
                .subscribe(new ObserverImpl(this) {
                    @Override
                    public void onNext(Object o) {
                        IOemMachinesClient.MachinePriceResp resp = (IOemMachinesClient.MachinePriceResp) o;
                        if (resp.isSuccess() && resp.priceInfo != null) {
                            price = resp.priceInfo.price;
                            tvPrice.setText(Util.formatPrice(String.valueOf(price)));
                            // Re-runs setNumber with the current number so the total picks up the
                            // new price, even if the user changed the counter before the price
                            // arrived.
                            setNumber(number);
                        } else {
                            ErrorHintUtil.showError(resp, getString(R.string.onekey_price_error));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ErrorHintUtil.showThrowable(e, getString(R.string.onekey_price_error));
                    }
                });
    }
}
