/*
 * Shows a scan-to-pay page for one order: it reads the order and price details from the launching
 * Intent, draws the QR code, channel label, logo, total price and expiry time, and starts checking
 * the order status through a PayManager. The static launch methods are the entry point and start
 * the page for a result under REQUEST_CODE. onCreate only inflates and binds the views, and the
 * rest of the setup runs from onAppStatusReady. A success callback ends the page, either by
 * returning RESULT_OK to the caller or by recording the payment and opening MainActivity, and
 * onDestroy clears the check.
 */
package cn.ff.cloudphone.product.oem.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.base.uibase.BaseActivity;
import cn.ff.cloudphone.base.util.Util;
import cn.ff.cloudphone.base.util.ZxingUtils;
import cn.ff.cloudphone.product.oem.main.MainActivity;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;

public class ScanCodePayActivity extends BaseActivity {
    /**
     * Callers match this code in onActivityResult; the page sets RESULT_OK only for order types at
     * or above ONEKEY.
     */
    public static final int REQUEST_CODE = 110;//扫码支付页面的请求码

    @BindView(R.id.tv_code_price)
    TextView tvCodePrice;
    @BindView(R.id.tv_code_name)
    TextView tvCodeName;
    @BindView(R.id.iv_qr_code)
    ImageView ivQrCode;
    @BindView(R.id.tv_code_channel)
    TextView tvCodeChannel;
    @BindView(R.id.tv_code_time)
    TextView tvCodeTime;
    @BindView(R.id.iv_qr_code_logo)
    ImageView ivQrCodeLogo;
    private QCCodeBean qcCodeBean;
    /**
     * Created together with the activity; setupViews sets its callback and starts its order check,
     * and onDestroy clears it.
     */
    private PayManager payManager = new PayManager();
    private String productName;
    private int number;
    private float unitPrice;
    private int payType, orderType;

    /**
     * @param from        发起支付的页面
     * @param code        扫码支付的订单信息
     * @param number      购买数量
     * @param unitPrice   单价
     * @param productName 显示的产品名称
     * @param payType     支付方式
     * @param orderType   订单类型
     */
    public static void launch(Activity from, QCCodeBean code, int number,
                              float unitPrice, String productName, int payType, int orderType) {
        Intent intent = new Intent(from, ScanCodePayActivity.class);
        intent.putExtra("PRODUCT_NAME", productName);
        intent.putExtra("NUMBER", number);
        intent.putExtra("UNIT_PRICE", unitPrice);
        intent.putExtra("pay_type", payType);
        intent.putExtra("order_type", orderType);
        intent.putExtra("qc_order", code);
        from.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Shorter form that passes order type 0, so finishPayment compares 0 with ONEKEY's type.
     */
    public static void launch(Activity from, QCCodeBean code, int number,
                              float unitPrice, String productName, int payType) {
        launch(from, code, number, unitPrice, productName, payType, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_code_pay);
        ButterKnife.bind(this);
    }

    @Override
    protected void onAppStatusReady() {
        setupViews();
    }

    private void setupViews() {
        Intent intent = getIntent();
        // The order extra must be present, because mChannel, expireMinute, mOrderStr and mOrdreNo
        // are read from it below without a null check.
        qcCodeBean = (QCCodeBean) intent.getSerializableExtra("qc_order");
        tvCodeChannel.setText(getString(R.string.qrcode_hint,
                qcCodeBean.mChannel.equals("SCANWX") ? "微信" : "支付宝"));

        // The expiry shown is the current time plus 60,000 ms times expireMinute. For example, 15
        // minutes gives now plus 900,000 ms, which millis2String then formats.
        tvCodeTime.setText(Html.fromHtml(getString(R.string.qrcode_time, TimeUtils.millis2String(
                TimeUtils.getMillisByNow(60 * 1000L, qcCodeBean.expireMinute))
        )));
        productName = intent.getStringExtra("PRODUCT_NAME");
        // A missing extra falls back to -1, which feeds a negative value into the price shown
        // below.
        number = intent.getIntExtra("NUMBER", -1);
        unitPrice = intent.getFloatExtra("UNIT_PRICE", -1);
        payType = intent.getIntExtra("pay_type", -1);
        orderType = intent.getIntExtra("order_type", -1);
        // The total is number times unitPrice through multiplyAndRound, for example 2 × 9.9, and
        // is then formatted for display.
        tvCodePrice.setText(Util.formatPrice(String.valueOf(OrderUtil.multiplyAndRound(number, unitPrice))));
        tvCodeName.setText(productName);

        // Any channel other than SCANWX gets the second label and logo.
        if (qcCodeBean.mChannel.equals("SCANWX")) {
            tvCodeChannel.setText(getString(R.string.qrcode_hint, "微信"));
            ivQrCodeLogo.setImageResource(R.drawable.wx_logo);
        } else {
            ivQrCodeLogo.setImageResource(R.drawable.ali_logo);
            tvCodeChannel.setText(getString(R.string.qrcode_hint, "支付宝"));
        }

        // 生成二维码
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Run after 200 ms because getWidth and getHeight return 0 until the image view
                // has been laid out. The bitmap encodes mOrderStr at the view's size.
                Bitmap bitmap = ZxingUtils.createQrCode(qcCodeBean.mOrderStr, ivQrCode.getWidth(), ivQrCode.getHeight());
                ivQrCode.setImageBitmap(bitmap);
            }
        }, 200);

        // Only onSuccess ends the page. A failure goes to onPayError, which does nothing here, and
        // a cancel leaves the page open.
        payManager.setPayCallBack(new PayManager.WXPayResultCallBack() {
            @Override
            public void onSuccess() {
                finishPayment();
            }

            @Override
            public void onFailure(int code) {
                onPayError(code);
            }

            @Override
            public void onCancel() {
            }
        });

        // Started last, after the callback is set, so a result from the check has a receiver.
        startPaymentCheck();
    }

    private void onPayError(int code) {
    }

    private void finishPayment() {
        // Order types at or above ONEKEY go back to the caller that used REQUEST_CODE. Lower types
        // record the payment for payType and open MainActivity instead.
        if (orderType >= PayManager.OrderType.ONEKEY.type) {
            ToastUtils.showShort("支付成功");
            setResult(Activity.RESULT_OK);
        } else {
            payManager.onOrderPaid(payType);
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        finish();
    }
    //支付信息监听
    public void startPaymentCheck() {
        int count = 3;
        // Splits the expiry window by three. For example, 15 minutes gives 15 * 60 / 3 = 300.
        // Integer division truncates, so 1 minute gives 20.
        int delay = qcCodeBean.expireMinute  * 60 / count;
        payManager.checkOrderResult(orderType, qcCodeBean.mOrdreNo, delay, 3000);
    }

    public void stopPaymentCheck() {
        payManager.clearDisposables();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the order check started in setupViews so that it does not outlive the page.
        stopPaymentCheck();
    }
}
