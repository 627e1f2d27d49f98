/*
 * Shows a checkout screen for the plan carried in a PayKeyBean, lets the user pick WeChat or
 * Alipay, and runs the payment. Views are bound in onCreate but filled only in onAppStatusReady,
 * which reads the bean, shows plan name, price and current time, and wires the quantity field so
 * the shown total follows it. WeChat payments go through PayManager, whose result is fed by the
 * EventBus subscriber wxPayOnResp. Alipay payments first create a server order, run the Alipay SDK
 * off the main thread, then poll the server for the payment status with retries. A confirmed
 * payment posts a NewDeviceEvent (1 for a new device, 2 otherwise), sets RESULT_OK and finishes.
 */
package cn.ff.cloudphone.product.oem.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.Group;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.base.stat.StatisticsManager;
import cn.ff.cloudphone.base.uibase.BaseActivity;
import cn.ff.cloudphone.base.uibase.LoadingDialog;
import cn.ff.cloudphone.base.util.EmptyObserver;
import cn.ff.cloudphone.base.util.ObserverImpl;
import cn.ff.cloudphone.base.util.RxTransformer;
import cn.ff.cloudphone.base.util.UIUtils;
import cn.ff.cloudphone.core.XPhoneManager;
import cn.ff.cloudphone.core.requester.interfaces.IPayClient;
import cn.ff.cloudphone.product.oem.OemCommonTitleBar;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChoosePayTypeActivity extends BaseActivity {

  /**
   * Extra key under which start stores the PayKeyBean and initViews reads it back.
   */
  public static final String INTENT_KEY = "INTENT_KEY_OEM";

  @BindView(R.id.tv_plan)
  TextView tvPlan;
  @BindView(R.id.tv_feature_amount)
  TextView tvAmount;
  @BindView(R.id.tv_create_time)
  TextView tvTime;
  @BindView(R.id.iv_wx_pay)
  RadioButton ivWxPay;
  @BindView(R.id.iv_ali_pay)
  RadioButton ivAliPay;
  @BindView(R.id.et_number)
  EditText etNumber;
  @BindView(R.id.et_name)
  EditText etName;
  @BindView(R.id.group)
  Group group;
  @BindView(R.id.oct)
  OemCommonTitleBar mOemCommonTitleBar;

  /**
   * Created in onAppStatusReady. It is shown when a payment starts and dismissed in the success,
   * failure, cancel and error handlers below.
   */
  private LoadingDialog loadingDialog = null;
  /**
   * Last non-empty quantity text, put back into etNumber when it loses focus while empty.
   */
  private String savedNumber;
  private PayManager payManager;
  private String deviceId;
  private int planId;
  /**
   * 1 means buying a new device. Any other value is handled as a renewal: the group is hidden and
   * quantity stays 1.
   */
  private int payType = 0;
  /**
   * Unit price from the bean. Displayed and Alipay totals are this times the quantity.
   */
  private float amount;
  private PayKeyBean payKeyBean;

  /**
   * Opens the screen for a result. PayActivity finishes itself when this returns RESULT_OK.
   */
  public static void start(Activity activity, PayKeyBean payKeyBean, int requsetCode) {
    Intent intent = new Intent(activity, ChoosePayTypeActivity.class);
    intent.putExtra(INTENT_KEY, payKeyBean);
    activity.startActivityForResult(intent, requsetCode);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_choose_pay_type);
    ButterKnife.bind(this);
  }

  @Override
  protected void onAppStatusReady() {
    // The dialog is created before initViews, because initViews may finish the activity early.
    loadingDialog = new LoadingDialog(this, "正在支付...");
    initViews();
    bindListeners();
  }

  private void bindListeners() {
    etNumber.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      // Recomputes the displayed total from the whole field text. For example, "3" with a unit
      // price of 9.9 shows "￥29.7". An empty field shows the unit price and leaves savedNumber
      // unchanged.
      @Override
      public void afterTextChanged(Editable s) {
        String etNumberString = etNumber.getText().toString();
        if (!TextUtils.isEmpty(etNumberString)) {
          int number = Integer.parseInt(etNumberString);
          tvAmount.setText("￥" + calculateAmount(number, amount));
          savedNumber = etNumberString;
        } else {
          tvAmount.setText("￥" + String.valueOf(amount));
        }
      }
    });
    // Gaining focus clears the field, so the watcher shows the unit price, and opens the keyboard.
    // Losing focus with an empty field restores savedNumber, which triggers the watcher again.
    etNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
          if (TextUtils.isEmpty(etNumber.getText())) {
            etNumber.setText(savedNumber);
          }
        } else {
          KeyboardUtils.showSoftInput(etNumber);
          etNumber.setText("");
        }
      }
    });
    // Focus starts on the name field, so the quantity field only clears itself once the user taps
    // it.
    etName.setFocusable(true);
    etName.requestFocus();
  }

  private void initViews() {
    payKeyBean = (PayKeyBean) getIntent().getSerializableExtra(INTENT_KEY);
    planId = payKeyBean.getPlanId();
    // A planId of -1 ends the screen before any other field is set or any view is filled.
    if (planId == -1) {
      ToastUtils.showShort("选择订单错误，请联系管理员");
      finish();
      return;
    }
    deviceId = payKeyBean.getDeviceId();
    payType = payKeyBean.getType();
    amount = payKeyBean.getAmout();
    payManager = new PayManager(this);
    float amount = payKeyBean.getAmout();
    String planName = payKeyBean.getShopName();
    tvAmount.setText("￥" + String.valueOf(amount));
    tvPlan.setText(planName);
    // The displayed time is the device's clock when the screen opens, not a server order time.
    tvTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
    // Alipay is preselected. The click handlers below keep the two buttons mutually exclusive.
    ivAliPay.setChecked(true);
    if (payType != 1) {
      group.setVisibility(View.GONE);
    } else {
      UIUtils.focusEditText(etName);
    }

    // Seeds savedNumber with the layout's initial quantity text and puts the cursor after it.
    savedNumber = etNumber.getText().toString();
    this.etNumber.setSelection(this.etNumber.getText().toString().length());
  }

  @OnClick(R.id.btn_pay)
  void onClickPay() {
    // Only the buy type (1) reads a quantity. An empty or non-positive entry shows the field's
    // hint as a toast and stops.
    int quantity = 1;
    if (payType == 1) {
      if (TextUtils.isEmpty(this.etNumber.getText().toString())) {
        ToastUtils.showShort(this.etNumber.getHint());
        return;
      }
      quantity = Integer.parseInt(this.etNumber.getText().toString());
      if (quantity <= 0) {
        ToastUtils.showShort(this.etNumber.getHint());
        return;
      }
    }

    if (ivWxPay.isChecked()) {
      StatisticsManager.getInstance().onEvent("EVENT_PAY_CLICK_WX");
      loadingDialog.show();
      // The WeChat path passes the unit amount and the quantity separately to PayManager. The
      // callback reports success, failure or cancel.
      payManager.startPay("WX", deviceId, payType, planId, amount, etName.getText().toString(), quantity, this, new PayManager.WXPayResultCallBack() {

        @Override
        public void onSuccess() {
          StatisticsManager.getInstance().onEvent("EVENT_PAY_RESULT_WX_SUCCESS");
          loadingDialog.dismiss();
          if (payType == 1) {
            EventBus.getDefault().post(new NewDeviceEvent(1));
            ToastUtils.showShort("创建设备成功, 请返回主页查看新设备");
            setResult(RESULT_OK);
            finish();
            XLog.i("new device succeed. wechat pay.  planId:%s", planId);
          } else {
            EventBus.getDefault().post(new NewDeviceEvent(2));
            setResult(RESULT_OK);
            finish();
            ToastUtils.showShort("续费成功");
          }
        }

        @Override
        public void onFailure(int code) {
          StatisticsManager.getInstance().onEvent("EVENT_PAY_RESULT_WX_ERROR");
          loadingDialog.dismiss();
          // Only ERROR_ORDER gets its own message. Any other failure code shows ERROR_PAY's
          // message.
          if (code == PayManager.PayError.ERROR_ORDER.code) {
            ToastUtils.showShort(PayManager.PayError.ERROR_ORDER.msg);
          } else {
            ToastUtils.showShort(PayManager.PayError.ERROR_PAY.msg);
          }
        }

        @Override
        public void onCancel() {
          StatisticsManager.getInstance().onEvent("EVENT_PAY_RESULT_WX_CANCLE");
          loadingDialog.dismiss();
          ToastUtils.showShort("支付已取消");
        }
      });
    } else {
      loadingDialog.show();
      // The Alipay path sends the rounded total from calculateAmount along with the quantity and
      // the entered name.
      XPhoneManager.getInstance().getUser().genPay2("ALI", deviceId, payType, planId,
          calculateAmount(quantity, amount), etName.getText().toString(), quantity).compose(RxTransformer.applySchedulers()).subscribe(new ObserverImpl() {
        @Override
        public void onNext(Object obj) {
          handleGenPayResp((IPayClient.GenPayResp) obj);
        }

        public void handleGenPayResp(IPayClient.GenPayResp genPayResp) {
          // A non-success response or a missing order ends the attempt here. Otherwise the dialog
          // stays shown while startAliPay runs.
          if (!genPayResp.isSuccess() || genPayResp.order == null) {
            XLog.e("gen alipay order fail. result:%s,   order:%s", genPayResp.getErrorDesc(), genPayResp.order);
            ToastUtils.showShort("创建订单失败");
            loadingDialog.dismiss();
          } else {
            startAliPay(genPayResp.order);
          }
        }

        @Override
        public void onError(Throwable e) {
          XLog.e("gen alipay order error. %s", e.getMessage());
          loadingDialog.dismiss();
          ToastUtils.showShort("创建订单失败");
        }
      });
    }
  }

  /**
   * payV2 runs on an io thread via observeOn, because it blocks until the Alipay flow returns.
   */
  private void startAliPay(IPayClient.Order order) {
    StatisticsManager.getInstance().onEvent("EVENT_PAY_CLICK_ALI");
    Observable.just(order).observeOn(Schedulers.io()).subscribe(new ObserverImpl() {
      @Override
      public void onNext(Object o) {
        handleOrder((IPayClient.Order) o);
      }

      public void handleOrder(IPayClient.Order order) {
        PayTask alipay = new PayTask(ChoosePayTypeActivity.this);
        Map<String, String> result = alipay.payV2(order.orderStr, true);
        PayResult payResult = new PayResult(result);
        payResult.setOrderNo(order.orderNo);
        XLog.i("alipay result info : %s", payResult.getResultInfo());
        // Only a result status of "9000" counts as paid. Even then the server is asked to confirm
        // through queryPayResult before the screen finishes.
        if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
          StatisticsManager.getInstance().onEvent("EVENT_PAY_RESULT_ALI_SUCCESS");
          ToastUtils.showShort("支付成功");
          queryPayResult(order.orderNo);
        } else {
          StatisticsManager.getInstance().onEvent("EVENT_PAY_RESULT_ALI_ERROR");
          loadingDialog.dismiss();
          ToastUtils.showShort("支付失败, 请重试");
        }
      }
    });
  }

  /**
   * retry(3) resubscribes to the check chain up to three more times, so at most four checks with
   * about 6 seconds of pauses between them. Once retries run out, the last error reaches onError.
   */
  private void queryPayResult(String outTradeNo) {
    // Only a successful response with status 0 passes. Anything else is turned into an error so
    // that retry runs again. The check and its retry pause run on an io thread, the result
    // handlers on the main thread.
    XPhoneManager.getInstance().getUser().checkPayResult2(outTradeNo).observeOn(Schedulers.io()).flatMap(new Function<IPayClient.CheckPayResultResp, ObservableSource<IPayClient.CheckPayResultResp>>() {
      @Override
      public ObservableSource<IPayClient.CheckPayResultResp> apply(IPayClient.CheckPayResultResp checkPayResultResp) throws Exception {
        return toCheckResultObservable(checkPayResultResp);
      }

      public ObservableSource<IPayClient.CheckPayResultResp> toCheckResultObservable(IPayClient.CheckPayResultResp resp) throws Exception {
        if (resp.isSuccess() && resp.status == 0) {
          XLog.d("check pay result until true");
          return Observable.just(resp);
        }
        XLog.d("check pay result until false");
        return Observable.error(new Exception(resp.getErrorDesc()));
      }
    }).retry(3, new Predicate<Throwable>() {
      @Override
      public boolean test(Throwable throwable) throws Exception {
        Thread.sleep(2000);
        return true;
      }
    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new ObserverImpl() {
      @Override
      public void onNext(Object o) {
        handleCheckResult((IPayClient.CheckPayResultResp) o);
      }

      // A confirmed payment also triggers a device list reload whose result is ignored through
      // EmptyObserver.
      public void handleCheckResult(IPayClient.CheckPayResultResp checkPayResultResp) {
        XLog.d("check pay result end");
        loadingDialog.dismiss();
        if (checkPayResultResp.isSuccess() && checkPayResultResp.status == 0) {
          XPhoneManager.getInstance().getDeviceMgr().loadDevices().subscribe(new EmptyObserver());
          // 支付成功
          if (payType == 1) {
            ToastUtils.showShort("创建设备成功, 请返回主页查看新设备");
            EventBus.getDefault().post(new NewDeviceEvent(1));
            setResult(RESULT_OK);
            finish();
          } else {
            ToastUtils.showShort("续费成功");
            EventBus.getDefault().post(new NewDeviceEvent(2));
            setResult(RESULT_OK);
            finish();
          }
          finish();
        } else if (TextUtils.isEmpty(checkPayResultResp.getErrorDesc())) {
          ToastUtils.showShort("支付失败, 请重试");
        } else {
          ToastUtils.showShort("%s, 请重试", checkPayResultResp.getErrorDesc());
        }
      }

      @Override
      public void onError(Throwable e) {
        XLog.d("check pay result error");
        loadingDialog.dismiss();
        if (TextUtils.isEmpty(e.getMessage())) {
          ToastUtils.showShort("检查支付状态错误, 请稍后返回主页刷新设备列表");
        } else {
          ToastUtils.showShort("%s, 请重试", e.getMessage());
        }
      }
    });
  }

  @OnClick(R.id.iv_wx_pay)
  public void selectwxPay() {
    // Both buttons are set explicitly, so exactly one is checked after each tap.
    ivWxPay.setChecked(true);
    ivAliPay.setChecked(false);
  }

  @OnClick(R.id.iv_ali_pay)
  public void selectAliPay() {
    ivWxPay.setChecked(false);
    ivAliPay.setChecked(true);
  }

  /**
   * Only responses whose type is 5 are forwarded. payManager is null before onAppStatusReady or
   * when initViews returned early.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void wxPayOnResp(BaseResp resp) {
    // WeChat pay response
    if (resp.getType() == 5) {
      if (payManager != null) {
        payManager.onWxPayResult(resp.errCode);
      }
    }
  }

  /**
   * @param quantity    数量
   * @param amount      单个商品的价格
   * @return 应付的总钱数
   */
  public float calculateAmount(int quantity, float amount) {
    // Multiplies, then rounds to two decimals by formatting with Locale.US, so the decimal
    // separator is always the '.' that Float.valueOf parses. For example, 3 × 9.9f is about
    // 29.6999998, which formats to "29.70" and parses to 29.7.
    return Float.valueOf(String.format(Locale.US, "%.2f", quantity * amount));
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Hides the keyboard opened by the quantity field's focus handler.
    KeyboardUtils.hideSoftInput(etNumber);
  }
}
