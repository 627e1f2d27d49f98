/*
 * Checkout screen for a one-key order. The number of phones and the unit price arrive as intent
 * extras and are shown with the total; four clickable rows act as one single-choice group with
 * Alipay preselected. In-app channels (ALI, WX) run through PayManager with a callback. Scan
 * channels create the order and hand its code to ScanCodePayActivity, whose RESULT_OK returns
 * through onActivityResult. Both routes end in onPaySuccess. WeChat pay responses posted on
 * EventBus reach wxPayOnResp, which forwards them to PayManager.
 */
package cn.ff.cloudphone.product.oem.onekey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.base.stat.StatisticsManager;
import cn.ff.cloudphone.base.uibase.BaseActivity;
import cn.ff.cloudphone.base.uibase.LoadingDialog;
import cn.ff.cloudphone.base.util.ErrorHintUtil;
import cn.ff.cloudphone.base.util.StatusBarUtil;
import cn.ff.cloudphone.base.util.Util;
import cn.ff.cloudphone.product.oem.main.MainActivity;
import cn.ff.cloudphone.product.oem.order.OrderUtil;
import cn.ff.cloudphone.product.oem.order.PayManager;
import cn.ff.cloudphone.product.oem.order.QCCodeBean;
import cn.ff.cloudphone.product.oem.order.ScanCodePayActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Checkout for a one-key purchase: the number of phones and the unit price come from
 * BuyOnekeyActivity, the user picks one of four payment methods and pays a ONEKEY order.
 */
public class PayOnekeyActivity extends BaseActivity {

  private static final String KEY_NUMBER = "number";
  private static final String KEY_PRICE = "price";

  @BindView(R.id.tv_pay_name) TextView tvPayPhoneTitle;
  @BindView(R.id.tv_pay_price) TextView tvPayPhonePrice;
  @BindView(R.id.tv_pay_cost) TextView tvPayPhoneCost;
  @BindView(R.id.iv_pay_flag) ImageView ivFlag;
  @BindView(R.id.tv_tip) TextView tvPayPhoneNumber;
  @BindView(R.id.rb_ali_pay) RadioButton rbAliPay;
  @BindView(R.id.rb_wx_pay) RadioButton rbWxPay;
  @BindView(R.id.rb_ali_scan_pay) RadioButton rbAliScanPay;
  @BindView(R.id.rb_wx_sacn_pay) RadioButton rbWxScanPay;
  @BindView(R.id.tv_total_price) TextView tvTotalPrice;
  @BindView(R.id.tv_pay_explain) TextView tvPayExplain;
  private PayManager payManager;
  private int number;
  /**
   * Unit price as a float; BuyOnekeyActivity passes its int price, which widens to float here.
   */
  private float price;

  /**
   * BuyOnekeyActivity calls this only with a positive price and a number from 1 up to its
   * available count.
   */
  public static void start(Activity activity, int number, float price) {
    Intent intent = new Intent(activity, PayOnekeyActivity.class);
    intent.putExtra(KEY_NUMBER, number);
    intent.putExtra(KEY_PRICE, price);
    activity.startActivity(intent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.colorPrimary));
    StatusBarUtil.setLightMode(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pay);
    ButterKnife.bind(this);
  }

  @Override protected void onAppStatusReady() {
    payManager = new PayManager(this);
    // Missing extras fall back to 1 phone at price 0, which gives a total of 0.
    number = getIntent().getIntExtra(KEY_NUMBER, 1);
    price = getIntent().getFloatExtra(KEY_PRICE, 0);
    tvPayPhoneTitle.setText(R.string.onekey_buy);
    tvPayPhoneCost.setText("");
    tvPayPhonePrice.setText(Util.formatPrice(String.valueOf(price)));
    tvTotalPrice.setText(Util.formatPrice(String.valueOf(OrderUtil.multiplyAndRound(number, price))));
    tvPayExplain.setText(getString(R.string.phone_total, number));
    tvPayPhoneNumber.setText("x " + number);
    ivFlag.setImageResource(R.drawable.ic_pay_phone_normal_order);
    // With Alipay preselected and onClick always checking exactly one button, pay() always finds
    // one channel chosen.
    rbAliPay.setChecked(true);
  }

  @OnClick({ R.id.cl_pay_ali, R.id.cl_pay_wx, R.id.cl_pay_ali_scan, R.id.cl_pay_wx_scan })
  public void onClick(View v) {
    // Each tap sets all four buttons, checking only the one whose row was tapped, so they behave
    // as one radio group.
    rbAliPay.setChecked(v.getId() == R.id.cl_pay_ali);
    rbWxPay.setChecked(v.getId() == R.id.cl_pay_wx);
    rbAliScanPay.setChecked(v.getId() == R.id.cl_pay_ali_scan);
    rbWxScanPay.setChecked(v.getId() == R.id.cl_pay_wx_scan);
  }

  @OnClick(R.id.tv_pay) public void pay() {
    // The channels are tested in the order ALI, WX, SCANALI, SCANWX, and the matching channel
    // string goes to PayManager.
    if (rbAliPay.isChecked()) {
      StatisticsManager.getInstance().onEvent("BUY_ONEKEY_PAY_ALI_CLICK");
      payByChannel("ALI");
    } else if (rbWxPay.isChecked()) {
      StatisticsManager.getInstance().onEvent("BUY_ONEKEY_PAY_WX_CLICK");
      payByChannel("WX");
    } else if (rbAliScanPay.isChecked()) {
      StatisticsManager.getInstance().onEvent("BUY_ONEKEY_PAY_ALI_SCAN_CLICK");
      payByScanChannel("SCANALI");
    } else if (rbWxScanPay.isChecked()) {
      StatisticsManager.getInstance().onEvent("BUY_ONEKEY_PAY_WX_SCAN_CLICK");
      payByScanChannel("SCANWX");
    }
  }

  /**
   * A loading dialog covers the call and every callback dismisses it. Failure only dismisses it,
   * cancel adds a toast, and success goes on to onPaySuccess.
   */
  private void payByChannel(String channel) {
    final LoadingDialog loadingDlg = new LoadingDialog(this, "正在支付...");
    loadingDlg.show();
    payManager.startOnekeyPay(channel, number, PayManager.OrderType.ONEKEY.type, this,
        new PayManager.WXPayResultCallBack() {
          @Override public void onSuccess() {
            loadingDlg.dismiss();
            onPaySuccess();
          }

          @Override public void onFailure(int errType) {
            loadingDlg.dismiss();
          }

          @Override public void onCancel() {
            loadingDlg.dismiss();
            ToastUtils.showShort("支付已取消");
          }
        });
  }

  /**
   * Scan channels only create the order here; ScanCodePayActivity shows the code and polls, and
   * answers RESULT_OK for a ONEKEY order once it is paid.
   */
  private void payByScanChannel(String channel) {
    final LoadingDialog loadingDlg = new LoadingDialog(this, "正在支付...");
    loadingDlg.show();
    payManager.requestOnekeyPay(channel, number, PayManager.OrderType.ONEKEY.type)
        .subscribe(resp -> {
          loadingDlg.dismiss();
          // The order fields are copied into a QCCodeBean for ScanCodePayActivity; a failed
          // response, or one without an order, only shows the order error.
          if (resp.isSuccess() && resp.order != null) {
            QCCodeBean codeBean = new QCCodeBean();
            codeBean.mChannel = resp.order.channel;
            codeBean.expireMinute = resp.order.expireMinute;
            codeBean.mOrderStr = resp.order.orderStr;
            codeBean.mOrdreNo = resp.order.orderNo;
            ScanCodePayActivity.launch(this, codeBean, number, price, getString(R.string.onekey_buy),
                PayManager.OrderType.ONEKEY.type, PayManager.OrderType.ONEKEY.type);
          } else {
            ErrorHintUtil.showError(resp, PayManager.PayError.ERROR_ORDER.msg);
          }
        }, throwable -> {
          loadingDlg.dismiss();
          ErrorHintUtil.showThrowable(throwable, PayManager.PayError.ERROR_ORDER.msg);
        });
  }

  /**
   * PayManager is told first that the ONEKEY order is paid, then MainActivity opens and this
   * screen finishes, so Back does not return to the checkout.
   */
  private void onPaySuccess() {
    payManager.onOrderPaid(PayManager.OrderType.ONEKEY.type);
    startActivity(new Intent(this, MainActivity.class));
    finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only RESULT_OK from ScanCodePayActivity counts as paid; any other result leaves the user
    // here to choose again.
    if (requestCode == ScanCodePayActivity.REQUEST_CODE && resultCode == RESULT_OK) {
      onPaySuccess();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void wxPayOnResp(BaseResp resp) {
    if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
      // The null check covers a response that arrives before onAppStatusReady has created
      // payManager.
      if (payManager != null) payManager.onWxPayResult(resp.errCode);
    }
  }
}
