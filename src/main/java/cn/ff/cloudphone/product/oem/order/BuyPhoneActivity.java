/*
 * Shows the phone purchase screen: a ViewPager of plan categories, with up to two tabs above it.
 * onCreate styles the status bar and binds the views, and onAppStatusReady then builds the pager
 * adapter over the shared categories list before it requests the categories. A successful response
 * refills that list, notifies the adapter and sets up the tabs. A failed request switches the
 * MultiStateView to its error state, and tapping that non-content view either reloads the
 * categories or posts a RefreshProductEvent. The title depends on the ope_type passed in the
 * intent.
 */
package cn.ff.cloudphone.product.oem.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.base.stat.StatisticsManager;
import cn.ff.cloudphone.base.uibase.BaseActivity;
import cn.ff.cloudphone.base.util.ErrorHintUtil;
import cn.ff.cloudphone.base.util.LogDecor;
import cn.ff.cloudphone.base.util.ObserverImpl;
import cn.ff.cloudphone.base.util.RxTransformer;
import cn.ff.cloudphone.base.util.StatusBarUtil;
import cn.ff.cloudphone.core.eventdef.RefreshProductEvent;
import cn.ff.cloudphone.core.eventdef.SetStateViewStateEvent;
import cn.ff.cloudphone.product.oem.OemCommonTitleBar;
import cn.ff.cloudphone.product.oem.net.IOemPayClient;
import cn.ff.cloudphone.product.oem.net.OemRequester;

import com.kennyc.view.MultiStateView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BuyPhoneActivity extends BaseActivity {

  @BindView(R.id.tv_buy_phone_normal)
  TextView tvBuyPhoneNormal;

  @BindView(R.id.tv_buy_phone_super)
  TextView tvBuyPhoneSuper;

  @BindView(R.id.viewpage)
  ViewPager viewpage;

  @BindView(R.id.ll_buy_phone_normal)
  View llNormal;

  @BindView(R.id.ll_buy_phone_super)
  View llSuper;

  @BindView(R.id.iv_buy_phone_super_tab_bg)
  ImageView ivTabBg;

  @BindView(R.id.iv_buy_phone_normal)
  ImageView ivBuyPhoneNormal;

  @BindView(R.id.iv_buy_phone_super)
  ImageView ivBuyPhoneSuper;

  @BindView(R.id.oct)
  OemCommonTitleBar oct;

  @BindView(R.id.multiStateView)
  MultiStateView multiStateView;

  private BuyPhonefragmentPagerAdapter pagerAdapter;

  /**
   * Both values go into a nested bundle under "buy_phone_key"; initTitleBar reads ope_type from
   * it, and setupViewPager hands the whole bundle to the pager adapter.
   */
  public static void start(Activity act, String deviceId, int ope_type) {
    Intent intent = new Intent(act, BuyPhoneActivity.class);
    Bundle bundle = new Bundle();
    bundle.putInt("ope_type", ope_type);
    bundle.putString("xp_device_id", deviceId);
    intent.putExtra("buy_phone_key", bundle);
    act.startActivity(intent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    int defaultTitleColor = ContextCompat.getColor(this, R.color.colorPrimary);
    StatusBarUtil.setColor(this, defaultTitleColor);
    StatusBarUtil.setLightMode(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_buy_phone);
    // Binding has to follow setContentView so that the bound ids resolve in the inflated layout.
    ButterKnife.bind(this);
  }

  @Override protected void onAppStatusReady() {
    // setupViews has to come first, because the load started in initTitleBar calls
    // pagerAdapter.notifyDataSetChanged on success, and that needs the adapter to exist already.
    setupViews();
    initTitleBar();
  }

  /**
   * Becomes true after the first non-empty category list arrives and is never reset; onClick uses
   * it to choose between refreshing the products and reloading the categories.
   */
  private boolean hasCategories = false;

  /**
   * The adapter is given this same list instance, so it is cleared and refilled in place rather
   * than replaced; otherwise the adapter would keep showing the old data.
   */
  private List<IOemPayClient.Category> categories = new ArrayList<>();
  private int opeType;

  private void initTitleBar() {
    loadPlanCategories();
    Bundle bundle = getIntent().getBundleExtra("buy_phone_key");
    opeType = bundle.getInt("ope_type");
    // Only the renew type gets the renewal title; every other ope_type value gets the purchase
    // title.
    if (opeType == OpeType.OpeType_RenewDevice.type) {
      oct.setTitle(getString(R.string.renew_buy));
    } else {
      oct.setTitle(getString(R.string.phone_buy));
    }

    oct.setOnClickCallback(new OemCommonTitleBar.OnClickCallback() {
      @Override public boolean onBackClick() {
        LogDecor.logClick(BuyPhoneActivity.this, "back");
        return false;
      }
    });
  }

  // 获取套餐分类
  private void loadPlanCategories() {
    // The attempt is logged first, and each outcome below logs its own distinct event.
    StatisticsManager.getInstance().onEvent("IOEMPAYCLIENT_GET_PLAN_CATEGORYS");
    OemRequester.getInstance()
        .getPayClient()
        .getPlanCategorys()
        .compose(RxTransformer.applySchedulers())
        .subscribe(new ObserverImpl() {
          @Override public void onNext(Object resp) {
            handleCategoryResp((IOemPayClient.CategoryResp) resp);
          }

          @Override public void onError(Throwable e) {
            super.onError(e);
            StatisticsManager.getInstance()
                .onEvent("IOEMPAYCLIENT_GET_PLAN_CATEGORYS_ERROR_THROWABLE");
            multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
            ErrorHintUtil.showThrowable(e, "获取套餐分类失败");
          }

          @Override public void onRequestError(Throwable t) {
            super.onRequestError(t);
            // A request-level failure swaps in the network-error layout as the error-state view
            // before showing it.
            View errorView = LayoutInflater.from(BuyPhoneActivity.this)
                .inflate(R.layout.layout_network_error_view, null);
            multiStateView.setViewForState(errorView, MultiStateView.VIEW_STATE_ERROR);
            multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
          }

          public void handleCategoryResp(IOemPayClient.CategoryResp result) {
            // Success needs all three conditions; an empty or null list is handled as a business
            // error even when the response reports success.
            if (result.isSuccess()
                && result.categories != null
                && !result.categories.isEmpty()) {
              StatisticsManager.getInstance()
                  .onEvent("IOEMPAYCLIENT_GET_PLAN_CATEGORYS_SUCCESS");
              hasCategories = true;
              categories.clear();
              categories.addAll(result.categories);
              // The adapter is notified before the tabs are set up, so the pages and the tabs
              // reflect the same list.
              pagerAdapter.notifyDataSetChanged();
              showCategoryTabs();
            } else {
              StatisticsManager.getInstance()
                  .onEvent("IOEMPAYCLIENT_GET_PLAN_CATEGORYS_ERROR_BUSINESS");
              multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
              ErrorHintUtil.showError(result, "获取套餐分类失败");
            }
          }
        });
  }

  private void setupViews() {
    // Starts in the content state; the error state only appears after a failed load.
    multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
    setupViewPager();
  }

  private void setupViewPager() {

    Bundle bundle = getIntent().getBundleExtra("buy_phone_key");
    pagerAdapter =
        new BuyPhonefragmentPagerAdapter(getSupportFragmentManager(), categories, bundle);

    viewpage.setAdapter(pagerAdapter);
  }

  @OnClick(R.id.multiStateView)
  public void onClick() {

    View viewByState = multiStateView.getView(multiStateView.getViewState());

    // Clicks are ignored in the content state, and also when the current state has no view or that
    // view is not visible.
    if (multiStateView.getViewState() == MultiStateView.VIEW_STATE_CONTENT
        || viewByState == null
        || viewByState.getVisibility() != View.VISIBLE) {
      return;
    }

    //点击非内容状态视图时刷新或重新加载
    if (hasCategories) {
      EventBus.getDefault().post(new RefreshProductEvent());
    } else {
      multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
      loadPlanCategories();
    }
  }

  /**
   * Pairs a tab icon drawable with a color state list; the tab views' selected flag then chooses
   * which variant of each is drawn.
   */
  private enum TypeStyle {
    Normal(R.drawable.buy_phone_icon_normal_style, R.color.buy_phone_text_normal_style),
    SUPER(R.drawable.buy_phone_icon_super_style, R.color.buy_phone_text_super_style);
    public int selectIcon;
    public int selectText;

    TypeStyle(int selectIcon, int selectText) {
      this.selectIcon = selectIcon;
      this.selectText = selectText;
    }
  }

  @OnClick({ R.id.ll_buy_phone_normal, R.id.ll_buy_phone_super })
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.ll_buy_phone_normal: {
        StatisticsManager.getInstance().onEvent("BUY_PHONE_TAB_FIRST_CLICK");
        LogDecor.logClick(BuyPhoneActivity.this, "ll_buy_phone_normal");
        // The tracking event and click log fire even when the switch is refused: with fewer than
        // two categories there is no second page to switch between.
        if (categories == null || categories.size() < 2) {
          return;
        }

        ivTabBg.setImageResource(R.drawable.ic_normal_tab_bg);

        tvBuyPhoneNormal.setSelected(true);
        ivBuyPhoneNormal.setSelected(true);

        tvBuyPhoneSuper.setSelected(false);
        ivBuyPhoneSuper.setSelected(false);

        // Page indexes 0 and 1 match categories.get(0) and categories.get(1), which
        // showCategoryTabs bound to the left and right tabs.
        viewpage.setCurrentItem(0);
        break;
      }
      case R.id.ll_buy_phone_super: {
        StatisticsManager.getInstance().onEvent("BUY_PHONE_TAB_TWO_CLICK");
        LogDecor.logClick(BuyPhoneActivity.this, "ll_buy_phone_super");
        if (categories == null || categories.size() < 2) {
          return;
        }

        ivTabBg.setImageResource(R.drawable.ic_super_tab_bg);

        tvBuyPhoneNormal.setSelected(false);
        ivBuyPhoneNormal.setSelected(false);

        tvBuyPhoneSuper.setSelected(true);
        ivBuyPhoneSuper.setSelected(true);
        viewpage.setCurrentItem(1);
        break;
      }
    }
  }

  //根据套餐分类数量设置TAB，只有一个分类时隐藏第二个TAB
  private void showCategoryTabs() {
    IOemPayClient.Category left = null;
    IOemPayClient.Category right = null;
    // Only counts of 1 or 2 bind any tab; with three or more categories neither branch runs and
    // the tabs keep their layout text and icons.
    if (categories.size() == 1) {
      bindNormalTab(categories.get(0));
      // INVISIBLE rather than GONE keeps the second tab's space in the layout.
      llSuper.setVisibility(View.INVISIBLE);
    } else if (categories.size() == 2) {
      left = categories.get(0);
      right = categories.get(1);
      bindNormalTab(left);
      bindSuperTab(right);
    }
    // The first tab always starts out selected, matching the pager's initial page 0.
    tvBuyPhoneNormal.setSelected(true);
    ivBuyPhoneNormal.setSelected(true);
  }

  private void bindNormalTab(IOemPayClient.Category category) {
    tvBuyPhoneNormal.setText(category.packCateName);
    // The style follows the category's packType, not the tab's position: a NORMAL category gets
    // the Normal style, and any other type gets SUPER.
    if (category.packType == IOemPayClient.Category.CategoryType.NORMAL) {
      tvBuyPhoneNormal.setTextColor(getResources().getColorStateList(TypeStyle.Normal.selectText));
      ivBuyPhoneNormal.setImageResource(TypeStyle.Normal.selectIcon);
    } else {
      tvBuyPhoneNormal.setTextColor(getResources().getColorStateList(TypeStyle.SUPER.selectText));
      ivBuyPhoneNormal.setImageResource(TypeStyle.SUPER.selectIcon);
    }
  }

  private void bindSuperTab(IOemPayClient.Category category) {
    tvBuyPhoneSuper.setText(category.packCateName);
    // Same rule as bindNormalTab, applied to the right tab.
    if (category.packType == IOemPayClient.Category.CategoryType.NORMAL) {
      tvBuyPhoneSuper.setTextColor(getResources().getColorStateList(TypeStyle.Normal.selectText));
      ivBuyPhoneSuper.setImageResource(TypeStyle.Normal.selectIcon);
    } else {
      tvBuyPhoneSuper.setTextColor(getResources().getColorStateList(TypeStyle.SUPER.selectText));
      ivBuyPhoneSuper.setImageResource(TypeStyle.SUPER.selectIcon);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSetStateViewStateEvent(SetStateViewStateEvent event) {
    // Runs on the main thread because it changes a view; other components can set the screen's
    // state by posting this event.
    multiStateView.setViewState(event.getState());
  }

}
