/*
 * Lists the plans fetched from the OEM pay client and lets the user pick one, either to buy a
 * cloud phone or to renew a device. The operation type and an optional device id come from intent
 * extras and set the title and button text. Tapping pay packs the selected plan into a PayKeyBean
 * and opens ChoosePayTypeActivity for a result. A RESULT_OK there closes this screen too.
 * mSelectedIndex and each item's selected flag track the choice, and the item click callback keeps
 * them in step.
 */
package cn.ff.cloudphone.product.oem.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.base.stat.StatisticsManager;
import cn.ff.cloudphone.base.uibase.BaseActivity;
import cn.ff.cloudphone.base.util.LogDecor;
import cn.ff.cloudphone.base.util.ObserverImpl;
import cn.ff.cloudphone.base.util.RxTransformer;
import cn.ff.cloudphone.base.util.StatusBarUtil;
import cn.ff.cloudphone.product.oem.OemCommonTitleBar;
import cn.ff.cloudphone.product.oem.net.IOemPayClient;
import cn.ff.cloudphone.product.oem.net.OemRequester;

import com.blankj.utilcode.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity : 购买或者续费的界面
 */
public class PayActivity extends BaseActivity {
  /**
   * Request code that onActivityResult matches to close this screen after a paid result.
   */
  public static final int REQUEST_CODE_PAY = 110;
  /**
   * Intent extra key. When the extra is absent, the type falls back to OPE_TYPE_BUY.
   */
  private static final String OPE_TYPE_KEY = "ope_type";
  public static final int OPE_TYPE_BUY = 1;    // 购买
  public static final int OPE_TYPE_RENEW = 2;  // 续费

  @BindView(R.id.rv_list)
  RecyclerView mRvPlanList;
  @BindView(R.id.btn_pay)
  Button btnPay;
  @BindView(R.id.oct)
  OemCommonTitleBar mOemCommonTitleBar;

  private PlanListAdapter planAdapter = new PlanListAdapter();
  /**
   * Index into planAdapter's items. It is reset to 0 when the first plan loads.
   */
  private int mSelectedIndex = 0;
  private int opeType;
  private String deviceId;

  /**
   * Puts no device id in the intent, so onCreate leaves deviceId as "".
   */
  public static void startWithOpeType(Activity activity, int opeType) {
    Intent intent = new Intent(activity, PayActivity.class);
    intent.putExtra(OPE_TYPE_KEY, opeType);
    activity.startActivity(intent);
  }

  public static void startRenewDevice(Activity activity, String deviceId) {
    Intent intent = new Intent(activity, PayActivity.class);
    intent.putExtra(OPE_TYPE_KEY, OPE_TYPE_RENEW);
    intent.putExtra("xp_device_id", deviceId);
    activity.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The status bar styling is applied before super.onCreate and the layout are set.
    StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.colorPrimary));
    StatusBarUtil.setLightMode(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pay_plan);
    ButterKnife.bind(this);
    if (getIntent().getExtras() != null) {
      // Defaults to "" when the extra is absent.
      deviceId = getIntent().getExtras().getString("xp_device_id", "");
    }
    opeType = getIntent().getExtras().getInt(OPE_TYPE_KEY, OPE_TYPE_BUY);
    // Any type other than OPE_TYPE_BUY gets the renewal title and button text.
    if (opeType == OPE_TYPE_BUY) {
      mOemCommonTitleBar.setTitle("购买云手机");
      btnPay.setText("购买云手机");
    } else {
      mOemCommonTitleBar.setTitle("续费");
      btnPay.setText("续费");
    }
  }

  @Override
  protected void onAppStatusReady() {
    loadPlanList();
  }

  private void loadPlanList() {
    // Starts with an empty list, so nothing shows until the response arrives.
    planAdapter.setItems(new ArrayList<>());
    planAdapter.setOnItemClickCallback(new PlanListAdapter.OnItemClickCallback() {
      @Override
      public void onItemClick(PlanListAdapter.ItemData data) {
        // Clears the old selection, marks the tapped item and refreshes both rows. For example,
        // with item 0 selected, tapping item 2 leaves item 2 as the only one selected and sets
        // mSelectedIndex to 2.
        planAdapter.getItems().get(mSelectedIndex).selected = false;
        planAdapter.notifyItemChanged(mSelectedIndex);
        data.selected = true;
        mSelectedIndex = planAdapter.getItems().indexOf(data);
        planAdapter.notifyItemChanged(mSelectedIndex);
      }
    });
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    mRvPlanList.setLayoutManager(layoutManager);
    mRvPlanList.setAdapter(planAdapter);
    OemRequester.getInstance().getPayClient().getPlanList(null).compose(RxTransformer.applySchedulers()).subscribe(new ObserverImpl() {

      @Override
      public void onNext(Object obj) {
        handlePlanList((IOemPayClient.PlanListResp) obj);
      }

      public void handlePlanList(IOemPayClient.PlanListResp planListResp) {
        if (planListResp.isSuccess()) {
          // Each plan maps packId to planIndex, name to title and title to desc. The first plan is
          // preselected and none is marked recommended.
          for (int i = 0; i < planListResp.plans.size(); i++) {
            PlanListAdapter.ItemData data = new PlanListAdapter.ItemData();
            data.recommended = false;
            if (i == 0) {
              data.selected = true;
              mSelectedIndex = i;
            }
            data.price = planListResp.plans.get(i).price;
            data.desc = planListResp.plans.get(i).title;
            data.planIndex = planListResp.plans.get(i).packId;
            data.title = planListResp.plans.get(i).name;
            planAdapter.getItems().add(data);
          }
          planAdapter.notifyDataSetChanged();
        } else {
          // On failure the list stays empty, so the pay button does nothing.
          ToastUtils.showShort("获取套餐失败，请稍后重试!");
        }
      }
    });
  }

  @OnClick(R.id.btn_pay)
  void onClickPay() {
    StatisticsManager.getInstance().onEvent("EVENT_BUY_CLICK_BUY");
    List<PlanListAdapter.ItemData> planList = planAdapter.getItems();
    // Does nothing when no plans are loaded. For a purchase, deviceId is the "" default.
    if (!planList.isEmpty()) {
      // The selected plan's planIndex, title and price become planId, shop name and unit amount for the payment
      // screen.
      PlanListAdapter.ItemData data = planList.get(mSelectedIndex);
      PayKeyBean payKeyBean = new PayKeyBean();
      payKeyBean.setDeviceId(deviceId);
      payKeyBean.setPlanId(data.planIndex);
      payKeyBean.setType(opeType);
      payKeyBean.setShopName(data.title);
      payKeyBean.setAmout(data.price);
      ChoosePayTypeActivity.start(this, payKeyBean,  REQUEST_CODE_PAY);
      LogDecor.logClick(this, "btn_pay", "mSelectedIndex:" + mSelectedIndex);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a paid result from the payment screen closes this one. Back or cancel keeps the plan
    // list open for another try.
    if (requestCode == REQUEST_CODE_PAY && resultCode == RESULT_OK) {
      finish();
    }
  }
}
