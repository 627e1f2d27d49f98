/*
 * Shows a checkout screen for one phone package order and starts payment through one of four
 * channels. The package arrives as a serialized PhonePackageItemData under the intent extra
 * "order". Once the app status is ready, the screen fills its labels and creates the PayManager
 * that both payment paths share. Tapping a channel row leaves exactly one radio button checked,
 * and the pay button reads that choice. Direct channels go through PayManager.startPay with a
 * result callback, while scan channels ask genOrder for an order and hand it to
 * ScanCodePayActivity. WeChat SDK responses that arrive over EventBus are passed back to
 * PayManager so it can finish a direct WeChat payment.
 */
package cn.ff.cloudphone.product.oem.order;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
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
import cn.ff.cloudphone.base.util.StatusBarUtil;
import cn.ff.cloudphone.base.util.Util;
import cn.ff.cloudphone.core.requester.interfaces.IPayClient;
import cn.ff.cloudphone.product.oem.main.MainActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayPhoneActivity extends BaseActivity {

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
  /**
   * Order being paid, read from the launching intent; every payment call reads its fields.
   */
  private PhonePackageItemData orderItem;
  /**
   * Created in loadOrderInfo, so it stays null until onAppStatusReady has run.
   */
  private PayManager payManager;

  @Override protected void onCreate(Bundle savedInstanceState) {
    StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.colorPrimary));
    StatusBarUtil.setLightMode(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pay);
    ButterKnife.bind(this);
  }

  /**
   * Screen content is filled only here and not in onCreate, so the views hold no order data until
   * this callback fires.
   */
  @Override protected void onAppStatusReady() {
    loadOrderInfo();
  }

  private void loadOrderInfo() {
    payManager = new PayManager(this);

    Intent intent = getIntent();
    // The launching intent must carry the package under "order", or the next line dereferences
    // null.
    orderItem = (PhonePackageItemData) intent.getSerializableExtra("order");
    tvPayPhoneTitle.setText(orderItem.packName + orderItem.name);
    // The original cost gets a currency sign and, a few lines below, a strike-through paint flag;
    // an empty cost leaves the label blank.
    tvPayPhoneCost.setText(TextUtils.isEmpty(orderItem.cost) ? "" : "￥" + Util.formatPrice(orderItem.cost));
    tvPayPhonePrice.setText(Util.formatPrice(String.valueOf(orderItem.mPrice)));
    // The total is the package count times the unit price, computed by OrderUtil.multiplyAndRound
    // and then formatted like the unit price.
    tvTotalPrice.setText(
        Util.formatPrice(String.valueOf(OrderUtil.multiplyAndRound(orderItem.number, orderItem.mPrice))));
    tvPayExplain.setText(getString(R.string.phone_total, orderItem.number));
    tvPayPhoneCost.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    tvPayPhoneCost.getPaint().setAntiAlias(true);
    tvPayPhoneNumber.setText("x " + orderItem.number);
    if (orderItem.isNormal) {
      ivFlag.setImageResource(R.drawable.ic_pay_phone_normal_order);
    } else {
      ivFlag.setImageResource(R.drawable.ic_pay_phone_super_order);
    }
    // Defaults the choice to the first channel, so pay() finds a checked button even if no row was
    // tapped.
    rbAliPay.setChecked(true);
  }

  @OnClick({ R.id.cl_pay_ali, R.id.cl_pay_wx, R.id.cl_pay_ali_scan, R.id.cl_pay_wx_scan })
  public void onClick(View v) {
    // Each button is set from the clicked row id, so exactly one ends up checked; tapping the
    // WeChat row, for example, makes only rbWxPay true.
    rbAliPay.setChecked(v.getId() == R.id.cl_pay_ali);
    rbWxPay.setChecked(v.getId() == R.id.cl_pay_wx);
    rbAliScanPay.setChecked(v.getId() == R.id.cl_pay_ali_scan);
    rbWxScanPay.setChecked(v.getId() == R.id.cl_pay_wx_scan);
  }

  /**
   * Buttons are tested in a fixed order and the first checked one wins; all four branches log the
   * same statistics event before paying.
   */
  @OnClick(R.id.tv_pay) public void pay() {
    if (rbAliPay.isChecked()) {
      StatisticsManager.getInstance().onEvent("BUY_PHONE_LESS_CLICK");
      payByChannel("ALI");
    } else if (rbWxPay.isChecked()) {
      StatisticsManager.getInstance().onEvent("BUY_PHONE_LESS_CLICK");
      payByChannel("WX");
    } else if (rbAliScanPay.isChecked()) {
      StatisticsManager.getInstance().onEvent("BUY_PHONE_LESS_CLICK");
      payByScanChannel("SCANALI");
    } else if (rbWxScanPay.isChecked()) {
      StatisticsManager.getInstance().onEvent("BUY_PHONE_LESS_CLICK");
      payByScanChannel("SCANWX");
    }
  }

  /**
   * A new loading dialog is made for each attempt and closed by whichever of the three callbacks
   * ends that attempt.
   */
  private void payByChannel(String channel) {
    final LoadingDialog loadingDlg = new LoadingDialog(this, "正在支付...");
    payManager.startPay(channel, orderItem.devicesId, orderItem.buyType, orderItem.mPlanId,
        orderItem.mPrice, orderItem.nickName, orderItem.number, this,
        new PayManager.WXPayResultCallBack() {
          @Override public void onSuccess() {
            onPaySuccess(loadingDlg);
          }

          @Override public void onFailure(int errType) {
            onPayError(errType, loadingDlg);
          }

          @Override public void onCancel() {
            onPayCancelled(loadingDlg);
          }
        });
  }

  /**
   * Scan channels only create the order here; the payment itself happens on the QR-code screen,
   * and this activity stays open behind it.
   */
  private void payByScanChannel(String channel) {
    final LoadingDialog loadingDlg = new LoadingDialog(this, "正在支付...");
    payManager.genOrder(channel, orderItem.devicesId, orderItem.buyType, orderItem.mPlanId,
        orderItem.mPrice, orderItem.nickName, orderItem.number,
        new PayManager.GenOrderResultCallBack() {
          @Override public void onSuccess(IPayClient.GenPayResp genPayResp) {
            loadingDlg.dismiss();

            // Copies the channel, expiry minutes, order string and order number from the server
            // response into the bean the scan screen receives.
            QCCodeBean codeBean = new QCCodeBean();
            codeBean.mChannel = genPayResp.order.channel;
            codeBean.expireMinute = genPayResp.order.expireMinute;
            codeBean.mOrderStr = genPayResp.order.orderStr;
            codeBean.mOrdreNo = genPayResp.order.orderNo;
            ScanCodePayActivity.launch(PayPhoneActivity.this, codeBean, orderItem.number,
                orderItem.mPrice, "FF云手机" + orderItem.packName + orderItem.name, orderItem.buyType);
          }

          @Override public void onError(int errType) {
            onPayError(errType, loadingDlg);
          }
        });
  }

  private void onPayCancelled(LoadingDialog loadingDlg) {
    loadingDlg.dismiss();
    ToastUtils.showShort("支付已取消");
  }

  /**
   * Only closes the dialog, leaving the screen open for another attempt.
   */
  private void onPayError(int errType, LoadingDialog loadingDlg) {
    if (loadingDlg != null) {
      loadingDlg.dismiss();
    }
  }

  /**
   * Records the paid order with PayManager, then opens MainActivity and finishes, so Back does not
   * return to this checkout.
   */
  private void onPaySuccess(LoadingDialog loadingDlg) {
    if (loadingDlg != null) {
      loadingDlg.dismiss();
    }
    payManager.onOrderPaid(orderItem.buyType);
    startActivity(new Intent(this, MainActivity.class));
    finish();
  }

  /**
   * Receives WeChat SDK responses on the main thread; only pay-type responses are forwarded, and
   * only once payManager exists.
   */
  @Subscribe(threadMode = ThreadMode.MAIN) public void wxPayOnResp(BaseResp resp) {
    if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
      if (payManager != null) payManager.onWxPayResult(resp.errCode);
    }
  }
}
