/*
 * Checkout screen for a proxy plan. It reads the plan name, amount, id, pay type, original cost
 * and tip text from the launching Intent, lets the user pick one of four payment ways, and starts
 * payment through PayManager. Views are bound in onCreate; initView and loadIntentData run later,
 * when BaseActivity calls onAppStatusReady. pay() sends the "ALI" and "WX" ways through payByWx,
 * whose callbacks close the shared loading dialog and, on success, post NewDeviceEvent(2), set
 * RESULT_OK and finish. The scan ways go through payByScan, which opens ScanCodePayActivity with
 * the generated order. WX SDK responses arriving through EventBus are forwarded to
 * payManager.onWxPayResult.
 */
package cn.ff.cloudphone.product.oem.vpn;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.base.stat.StatisticsManager;
import cn.ff.cloudphone.base.uibase.BaseActivity;
import cn.ff.cloudphone.base.uibase.LoadingDialog;
import cn.ff.cloudphone.base.util.StatusBarUtil;
import cn.ff.cloudphone.base.util.Util;
import cn.ff.cloudphone.core.XPhoneManager;
import cn.ff.cloudphone.core.requester.interfaces.IPayClient;
import cn.ff.cloudphone.product.oem.order.NewDeviceEvent;
import cn.ff.cloudphone.product.oem.order.PayManager;
import cn.ff.cloudphone.product.oem.order.QCCodeBean;
import cn.ff.cloudphone.product.oem.order.ScanCodePayActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayVPNActivity extends BaseActivity {

    private String vpnName;
    /**
     * Parsed from the "vpn_amout" extra. It is used both for display and as the amount sent with
     * the order.
     */
    private float vpnAmount;
    /**
     * Falls back to -1 when the "ID" extra is missing; it is passed to PayManager unchanged.
     */
    private int planId;

    @BindView(R.id.tv_pay_explain)
    TextView tvCostExplain;
    @BindView(R.id.tv_pay_name)
    TextView tvPlan;
    @BindView(R.id.tv_pay_price)
    TextView tvPrice;
    @BindView(R.id.tv_pay_cost)
    TextView tvPayCost;

    @BindView(R.id.rb_ali_pay)
    RadioButton rbAliPay;
    @BindView(R.id.rb_wx_pay)
    RadioButton rbWxPay;
    @BindView(R.id.rb_ali_scan_pay)
    RadioButton rbAliScanPay;
    @BindView(R.id.rb_wx_sacn_pay)
    RadioButton rbWxScanPay;
    @BindView(R.id.tv_total_price)
    TextView tvTotalPrice;
    @BindView(R.id.tv_tip)
    TextView tvTip;


    /**
     * Read from the "pay_type" extra with a default of -1. payByWx and payByScan show a toast and
     * start nothing while it is negative.
     */
    private int payType;
    private PayManager payManager;
    /**
     * One dialog shared by all in-app payment callbacks, so each outcome path dismisses this same
     * instance.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.colorPrimary));
        StatusBarUtil.setLightMode(this);
        setContentView(R.layout.activity_pay);
        ButterKnife.bind(this);
    }

    @Override
    protected void onAppStatusReady() {
        // Runs after onCreate has bound the views, so both steps can touch the bound fields.
        initView();
        loadIntentData();
    }

    private void initView() {
        loadingDialog = new LoadingDialog(this, "支付中...");
        // The first way is preselected, so pay() always finds one checked button unless the user
        // changes that.
        rbAliPay.setChecked(true);
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        vpnName = intent.getStringExtra("vpn_name");
        // For example, "9.9" becomes 9.9f, and String.valueOf then gives "9.9" for formatPrice. A
        // missing extra reaches Float.valueOf as null.
        vpnAmount = Float.valueOf(intent.getStringExtra("vpn_amout"));
        planId = intent.getIntExtra("ID", -1);
        payType = intent.getIntExtra("pay_type", -1);
        // The same formatted amount fills both the price and the total.
        String price = Util.formatPrice(String.valueOf(vpnAmount));
        tvPrice.setText(price);
        tvTotalPrice.setText(price);
        tvPlan.setText("IP代理套餐" + vpnName);

        // The cost text is only replaced when present, but the strike-through is applied to the
        // view either way. setFlags clears the other paint flags, so anti-aliasing is restored
        // afterwards.
        String cost = intent.getStringExtra("COST");
        if (!TextUtils.isEmpty(cost)) {
            tvPayCost.setText("￥" + cost);
        }
        TextPaint textPaint = tvPayCost.getPaint();
        textPaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        textPaint.setAntiAlias(true);

        tvTip.setText(intent.getStringExtra("VPN_TIME"));

        // Created last. wxPayOnResp checks for null because a response could arrive before this
        // point.
        payManager = new PayManager(this);

    }


    @OnClick({R.id.cl_pay_ali, R.id.cl_pay_wx, R.id.cl_pay_ali_scan, R.id.cl_pay_wx_scan})
    public void onClick(View view) {
        // Each row click checks its own radio button and unchecks the other three, keeping exactly
        // one selected by hand.
        rbAliPay.setChecked(view.getId() == R.id.cl_pay_ali);
        rbWxPay.setChecked(view.getId() == R.id.cl_pay_wx);
        rbAliScanPay.setChecked(view.getId() == R.id.cl_pay_ali_scan);
        rbWxScanPay.setChecked(view.getId() == R.id.cl_pay_wx_scan);

    }

    @OnClick(R.id.tv_pay)
    public void pay() {
        // The first checked button wins. It logs its statistics event, then picks the flow and the
        // way string passed to PayManager.
        if (rbAliPay.isChecked()) {
            StatisticsManager.getInstance().onEvent("BUY_VPN_BUY_ALI_CLICK");
            // payByWx serves both in-app ways; the string alone tells PayManager which channel to
            // use.
            payByWx("ALI");
        } else if (rbWxPay.isChecked()) {
            StatisticsManager.getInstance().onEvent("BUY_VPN_PAY_WX_CLICK");
            payByWx("WX");
        } else if (rbAliScanPay.isChecked()) {
            StatisticsManager.getInstance().onEvent("BUY_VPN_PAY_ALI_SCAN_CLICK");
            payByScan("SCANALI");
        } else if (rbWxScanPay.isChecked()) {
            StatisticsManager.getInstance().onEvent("BUY_VPN_PAY_WX_SCAN_CLICK");
            payByScan("SCANWX");
        }
    }

    /**
     * Asks PayManager to generate an order. On success it copies channel, expiry, order string and
     * order number into a QCCodeBean and hands that to ScanCodePayActivity along with the amount,
     * a display name prefixed with "代理" and payType.
     */
    private void payByScan(final String payWay) {
        if (payType < 0) {
            ToastUtils.showShort("payType：" + payType + "参数有误！");
            return;
        }
        final LoadingDialog loadingDialog = new LoadingDialog(this, "正在支付...");
        String deviceId = XPhoneManager.getInstance().getDevice().getDeviceId();
        payManager.genOrderSimple(payWay, deviceId, payType, planId, vpnAmount, new PayManager.GenOrderResultCallBack() {

            @Override
            public void onSuccess(IPayClient.GenPayResp resp) {
                loadingDialog.dismiss();
                QCCodeBean bean = new QCCodeBean();
                bean.mChannel = resp.order.channel;
                bean.expireMinute = resp.order.expireMinute;
                bean.mOrderStr = resp.order.orderStr;
                bean.mOrdreNo = resp.order.orderNo;
                ScanCodePayActivity.launch(PayVPNActivity.this, bean, 1, vpnAmount, "代理" + vpnName, payType);
            }

            @Override
            public void onError(int errorCode) {
                // The error path closes the activity's shared loading dialog.
                dismissLoading(payWay);
            }
        });
    }

    private void payByWx(final String payWay) {
        if (payType < 0) {
            ToastUtils.showShort("payType：" + payType + "参数有误！");
            return;
        }
        // Shown before the request starts. Each of the three callbacks closes it, whether the
        // result is success, failure or cancel.
        loadingDialog.show();
        String deviceId = XPhoneManager.getInstance().getDevice().getDeviceId();
        payManager.startSimplePay(payWay, deviceId, planId, vpnAmount, payType, PayVPNActivity.this, new PayManager.WXPayResultCallBack() {

            @Override
            public void onSuccess() {
                onPaySuccess(payWay);
            }

            @Override
            public void onFailure(int errorCode) {
                dismissLoading(payWay);
            }

            @Override
            public void onCancel() {
                onPayCancel(payWay);
            }
        });
    }

    private void onPayCancel(String payWay) {
        loadingDialog.dismiss();
        ToastUtils.showShort("支付已取消");
    }

    private void dismissLoading(String payWay) {
        loadingDialog.dismiss();
    }

    /**
     * The success order matters: notify other subscribers with NewDeviceEvent(2), tell the user,
     * hand RESULT_OK to the caller, then close the screen.
     */
    private void onPaySuccess(String payWay) {
        loadingDialog.dismiss();
        EventBus.getDefault().post(new NewDeviceEvent(2));
        ToastUtils.showShort("购买IP代理成功");
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Delivered on the main thread. Only responses of the pay command type are passed on, and
     * errCode is forwarded untouched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxPayOnResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (payManager != null) {
                payManager.onWxPayResult(baseResp.errCode);
            }

        }
    }
}
