/*
 * Shows how many one-key phones the user can still open and leads to the purchase screen. The
 * count request and its observer are package-level, so BuyOnekeyActivity can run the same request
 * and reuse the display and error handling, only hooking onCount to keep the value. Here the
 * request is started from onAppStatusReady with the plain observer.
 */
package cn.ff.cloudphone.product.oem.onekey;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.base.uibase.BaseActivity;
import cn.ff.cloudphone.base.util.ErrorHintUtil;
import cn.ff.cloudphone.base.util.ObserverImpl;
import cn.ff.cloudphone.base.util.RxTransformer;
import cn.ff.cloudphone.base.util.StatusBarUtil;
import cn.ff.cloudphone.product.oem.net.IOemMachinesClient;
import cn.ff.cloudphone.product.oem.net.OemRequester;

/**
 * One-key overview from the main screen's "more" panel: tells how many phones can still be opened
 * and leads to BuyOnekeyActivity.
 */
public class OnekeyActivity extends BaseActivity {

    private TextView tvCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.colorPrimary));
        StatusBarUtil.setLightMode(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onekey);
        tvCount = findViewById(R.id.tv_onekey_count);
        findViewById(R.id.tv_onekey_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OnekeyActivity.this, BuyOnekeyActivity.class));
            }
        });
    }

    @Override
    protected void onAppStatusReady() {
        loadMachineCount(new MachineCountObserver(this, tvCount));
    }

    /**
     * Subscribes the given observer to a fresh count request through the project's scheduler
     * transformer; each call sends a new request, and the subscription is not kept here.
     */
    static void loadMachineCount(MachineCountObserver observer) {
        OemRequester.getInstance().getMachinesClient().getMachineCount()
                .compose(RxTransformer.applySchedulers())
                .subscribe(observer);
    }

    /**
     * Shows how many phones can still be opened in the count view, or the error; onCount lets a
     * screen keep the count.
     */
    static class MachineCountObserver extends ObserverImpl {
        private final TextView tvCount;

        MachineCountObserver(BaseActivity activity, TextView tvCount) {
            super(activity);
            this.tvCount = tvCount;
        }

        /**
         * Empty hook, called with the count just before the text is set, and only for a successful
         * response that carries count info.
         */
        protected void onCount(int count) {
        }

        @Override
        public void onNext(Object o) {
            IOemMachinesClient.MachineCountResp resp = (IOemMachinesClient.MachineCountResp) o;
            // A successful response without countInfo is treated like a failure: the error hint
            // shows and onCount is not called.
            if (resp.isSuccess() && resp.countInfo != null) {
                onCount(resp.countInfo.useCount);
                tvCount.setText(tvCount.getContext().getString(R.string.onekey_count, resp.countInfo.useCount));
            } else {
                ErrorHintUtil.showError(resp, tvCount.getContext().getString(R.string.onekey_count_error));
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            ErrorHintUtil.showThrowable(e, tvCount.getContext().getString(R.string.onekey_count_error));
        }
    }
}
