/*
 * Shows the purchase page for one plan category and turns the user's choice into an order for
 * PayPhoneActivity. The arguments bundle supplies the category id, the normal/super flag, the
 * package name, the operation type and an optional device id. setupViews reads these into fields
 * and fills in the privilege views. loadPlanList then fetches the category's plans into a
 * horizontal list and reports load progress through SetStateViewStateEvent posts. submitOrder
 * checks the selected plan and the typed quantity, fills the order and starts the payment screen.
 * A RefreshProductEvent on the EventBus reloads the list.
 */
package cn.ff.cloudphone.product.oem.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.base.stat.StatisticsManager;
import cn.ff.cloudphone.base.util.LogDecor;
import cn.ff.cloudphone.base.util.ObserverImpl;
import cn.ff.cloudphone.base.util.RxTransformer;
import cn.ff.cloudphone.core.eventdef.RefreshProductEvent;
import cn.ff.cloudphone.core.eventdef.SetStateViewStateEvent;
import cn.ff.cloudphone.product.oem.net.IOemPayClient;
import cn.ff.cloudphone.product.oem.net.OemRequester;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BuyPhoneFragment extends Fragment {
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.tv_buy_phone_tip)
    TextView tvBuyPhoneTip;
    @BindView(R.id.tv_buy_phone_tip_expand)
    TextView tvBuyPhoneTipExpand;
    @BindView(R.id.iv_buy_phone_arrow)
    ImageView ivBuyPhoneArrow;
    @BindView(R.id.cl_buy_phone)
    ConstraintLayout clBuyPhone;
    @BindView(R.id.tv_buy_phone_privilege)
    TextView tvBuyPhonePrivilege;
    @BindView(R.id.iv_privilege1)
    ImageView ivPrivilege1;
    @BindView(R.id.iv_privilege2)
    ImageView ivPrivilege2;
    @BindView(R.id.iv_privilege3)
    ImageView ivPrivilege3;
    @BindView(R.id.tv_privilege1)
    TextView tvPrivilege1;
    @BindView(R.id.tv_privilege2)
    TextView tvPrivilege2;
    @BindView(R.id.tv_privilege3)
    TextView tvPrivilege3;
    @BindView(R.id.et_buy_phone_nick)
    EditText etBuyPhoneNick;
    @BindView(R.id.cl_buy_phone_pay)
    View clBuyPhonePay;
    @BindView(R.id.tv_buy_phone_pay)
    TextView tvBuyPhonePay;
    @BindView(R.id.ll_product_content)
    LinearLayout llProductContent;
    @BindView(R.id.tv_number)
    EditText tvNumber;
    /**
     * Starts with no data; each successful loadPlanList replaces its items, and submitOrder reads
     * the selected item from it.
     */
    private BuyPhoneAdapter adapter;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Chooses both the privilege images and texts and which of the four order types submitOrder
     * uses.
     */
    private boolean isNormal;
    private String packageName;
    /**
     * Plan category id from the "ID" argument, kept so that a refresh event can reload the same
     * category.
     */
    private int id;

    /**
     * The bundle must carry "is_normal", "xp_package_name", "ID" and "ope_type", and
     * "xp_device_id" when renewing, because setupViews and submitOrder read them from
     * getArguments().
     */
    public static BuyPhoneFragment newInstance(Bundle bundle) {
        BuyPhoneFragment fragment = new BuyPhoneFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_phone, container, false);
        // Binding fills every @BindView field, so it must run before setupViews touches any of
        // them.
        ButterKnife.bind(this, view);

        // Registration happens once per created view; onDestroyView unregisters so that a later
        // onCreateView can register again without greenrobot EventBus rejecting a duplicate
        // registration.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setupViews runs here rather than in onCreateView because it calls getView(), which stays
        // null until onCreateView has returned.
        setupViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    private void setupViews() {
        isNormal = getArguments().getBoolean("is_normal");
        packageName = getArguments().getString("xp_package_name");
        id = getArguments().getInt("ID");
        // Default quantity rules: InputFilterMinMax bounded by "1" and "100", using the limit
        // message template, plus at most 3 characters. loadPlanList replaces both filters when its
        // first plan has a positive purchase limit.
        tvNumber.setFilters(
                new InputFilter[] { new InputFilterMinMax("1", "100", tvNumber, "单笔限购%d台，已为您自动调整"),
                        new InputFilter.LengthFilter(3) });
        recyclerview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new BuyPhoneAdapter(R.layout.item_phone_buy_list, null, isNormal);
        recyclerview.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Picking another plan resets the quantity to 1, so a count typed under one plan's
                // limit is not carried to the next plan.
                BuyPhoneFragment.this.adapter.setSelectedPosition(position);
                tvNumber.setText("1");
            }
        });
        // 非新购时隐藏购买面板
        if (getArguments().getInt("ope_type") != OpeType.OpeType_NewDevice.type) {
            clBuyPhone.setVisibility(View.GONE);
        }

        if (isNormal) {
            ivPrivilege1.setImageResource(R.drawable.ic_phone_normal_privilege1);
            ivPrivilege2.setImageResource(R.drawable.ic_phone_normal_privilege2);
            ivPrivilege3.setImageResource(R.drawable.ic_phone_normal_privilege3);
            tvPrivilege1.setText(R.string.normal_privilege1_text);
            tvPrivilege2.setText(R.string.normal_privilege2_text);
            tvPrivilege3.setText(R.string.normal_privilege3_text);
            tvBuyPhoneTipExpand.setText(R.string.normal_package_desc);

            // Children 2 and 3 of the content row depend on the layout's child order. They are set
            // INVISIBLE rather than GONE, so they keep their space while hidden for normal
            // packages.
            View inn = llProductContent.getChildAt(2);
            inn.setVisibility(View.INVISIBLE);
            View oot = llProductContent.getChildAt(3);
            oot.setVisibility(View.INVISIBLE);

        } else {
            ivPrivilege1.setImageResource(R.drawable.ic_phone_privilege1);
            ivPrivilege2.setImageResource(R.drawable.ic_phone_privilege2);
            ivPrivilege3.setImageResource(R.drawable.ic_phone_privilege3);
            tvPrivilege1.setText(R.string.super_privilege1_text);
            tvPrivilege2.setText(R.string.super_privilege2_text);
            tvPrivilege3.setText(R.string.super_privilege3_text);
            tvBuyPhoneTipExpand.setText(R.string.super_package_desc);

            View inn = llProductContent.getChildAt(2);
            inn.setVisibility(View.VISIBLE);
            View oot = llProductContent.getChildAt(3);
            oot.setVisibility(View.VISIBLE);

        }
        // 获取套餐列表
        loadPlanList(id);

        // A single runnable instance is posted each time, and running it repeatedly only sets
        // VISIBLE again.
        final Runnable showPayRunnable = new Runnable() {
            @Override
            public void run() {
                clBuyPhonePay.setVisibility(View.VISIBLE);
            }
        };
        // 软键盘弹出时隐藏支付栏，收起后延迟显示
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Each layout pass checks the keyboard. While it is shown, the pay bar is removed
                // at once. Otherwise a show is posted 200 ms later, so the bar returns shortly
                // after the keyboard closes instead of jumping during the resize.
                if (KeyboardUtils.isSoftInputVisible(getActivity())) {
                    clBuyPhonePay.setVisibility(View.GONE);
                } else {
                    new Handler(Looper.getMainLooper()).postDelayed(showPayRunnable, 200);
                }
            }
        };

        // Attached to the fragment's root view; onDestroyView removes this same listener instance.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @OnClick({ R.id.tv_buy_phone_privilege, R.id.iv_less, R.id.iv_add, R.id.tv_buy_phone_tip, R.id.iv_buy_phone_arrow,
            R.id.cl_buy_phone_pay })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_less:
                StatisticsManager.getInstance().onEvent("BUY_PHONE_LESS_CLICK");
                // Focus is dropped before the text changes so that the field is not still being
                // edited while its value is replaced.
                clearNumberFocus();
                if (TextUtils.isEmpty(tvNumber.getText().toString())) {
                    return;
                }
                // Example: "3" becomes "2". From "1" it writes "0", which still passes through the
                // tvNumber filters because setText applies them; submitOrder refuses 0. Empty text
                // is left unchanged.
                int num = Integer.valueOf(tvNumber.getText().toString());
                tvNumber.setText(String.valueOf(num - 1));

                LogDecor.logClick(this, "iv_less", "lessNumber=" + (num - 1));

                break;
            case R.id.iv_add:
                StatisticsManager.getInstance().onEvent("BUY_PHONE_ADD_CLICK");
                clearNumberFocus();
                String s = tvNumber.getText().toString();
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                int addNum = Integer.valueOf(s);
                // Example: "3" becomes "4". The result goes through the same input filters as
                // typed text, so the current upper bound still applies.
                tvNumber.setText(String.valueOf(addNum + 1));

                LogDecor.logClick(this, "iv_add", "addNumber=" + (addNum + 1));

                break;
            case R.id.tv_buy_phone_tip:
            case R.id.iv_buy_phone_arrow:
                toggleTipExpand();
                break;
            case R.id.cl_buy_phone_pay:
                StatisticsManager.getInstance().onEvent("BUY_PHONE_BUY_CLICK");
                LogDecor.logClick(this, "cl_buy_phone_pay", String.valueOf(adapter.getSelectedItem()));
                submitOrder();
                break;
            default:
        }
    }

    private void clearNumberFocus() {
        tvNumber.clearFocus();
    }

    private void submitOrder() {
        // Null when no plan is selected, for example before the list has loaded; nothing happens
        // in that case.
        PhonePackageItemData order = adapter.getSelectedItem();
        if (order == null)
            return;
        // A null deviceCount means the response gave no stock figure, so this sold-out check is
        // skipped.
        if (order.deviceCount != null && order.deviceCount <= 0) {
            ToastUtils.showShort("套餐已售罄，请选择其他套餐");
            return;
        }
        if (TextUtils.isEmpty(tvNumber.getText().toString())) {
            ToastUtils.showShort("请输入购买的云手机数量");
            return;
        }
        int num = Integer.valueOf(tvNumber.getText().toString());
        if (num <= 0) {
            ToastUtils.showShort("云手机购买数量不能为0");
            return;
        }
        // A purchaseCount of 0 or less means the plan has no per-order limit. Example:
        // purchaseCount 5 with quantity 7 shows the toast with 5 filled in and stops.
        if (order.purchaseCount > 0 && order.purchaseCount < num) {
            ToastUtils.showShort("该套餐最多购买数量不能超过%d台", order.purchaseCount);
            return;
        }

        String deviceId = getArguments().getString("xp_device_id");
        int opeType = getArguments().getInt("ope_type");
        Intent intent = new Intent(getActivity(), PayPhoneActivity.class);

        // These writes go onto the adapter's own selected item, so the number, nickname and type
        // also stay on that list entry after the payment screen opens.
        order.number = Integer.valueOf(tvNumber.getText().toString());
        order.nickName = etBuyPhoneNick.getText().toString();

        boolean isNewDevice = opeType == OpeType.OpeType_NewDevice.type;
        // Only renewals carry the device id; other operation types leave devicesId as it was.
        if (opeType == OpeType.OpeType_RenewDevice.type) {
            order.devicesId = deviceId;
        }

        order.packName = packageName;

        // Four cases: new and normal, renew and normal, new and super, renew and super. Any
        // operation type other than new device counts as a renewal here.
        if (isNormal) {
            order.buyType = isNewDevice ? PayManager.OrderType.NEW_NORMAL_PACKAGE.type
                    : PayManager.OrderType.RENEW_NORMAL_PACKAGE.type;
        } else {
            order.buyType = isNewDevice ? PayManager.OrderType.NEW_SUPER_PACKAGE.type
                    : PayManager.OrderType.RENEW_SUPER_PACKAGE.type;
        }

        order.isNormal = isNormal;
        intent.putExtra("order", order);
        startActivity(intent);
    }

    private void toggleTipExpand() {
        // The arrow follows the state: up while the description is expanded, down while it is
        // collapsed.
        if (tvBuyPhoneTipExpand.getVisibility() == View.GONE) {
            tvBuyPhoneTipExpand.setVisibility(View.VISIBLE);
            ivBuyPhoneArrow.setImageResource(R.drawable.ic_arrow_up);
        } else {
            tvBuyPhoneTipExpand.setVisibility(View.GONE);
            ivBuyPhoneArrow.setImageResource(R.drawable.ic_arrow_down);
        }
    }

    /****************************************************** 网络请求相关 *****************************************************/
    /**
     * 获得套餐列表
     */
    private void loadPlanList(int id) {
        StatisticsManager.getInstance().onEvent("IOEMPAYCLIENT_GET_PLAN_LIST");
        // Posts state 3 before the request starts. Later callbacks post 2, 0 or 1 depending on the
        // outcome.
        EventBus.getDefault().post(new SetStateViewStateEvent(3));

        OemRequester.getInstance().getPayClient().getPlanList(id).compose(RxTransformer.applySchedulers())
                .subscribe(new ObserverImpl() {

                    @Override
                    public void onNext(Object res) {
                        // Every emitted object is assumed to be a PlanListResp; the cast is not
                        // checked.
                        handlePlanList((IOemPayClient.PlanListResp) res);
                    }

                    public void handlePlanList(IOemPayClient.PlanListResp resp) {
                        if (resp.isSuccess()) {
                            StatisticsManager.getInstance().onEvent("IOEMPAYCLIENT_GET_PLAN_LIST_SUCCESS");
                            // Posts 2 and then 0, in that order, before the list is built.
                            EventBus.getDefault().post(new SetStateViewStateEvent(2));
                            EventBus.getDefault().post(new SetStateViewStateEvent(0));
                            // Each load builds a new list, which replaces the adapter's through setNewData.
                            List<PhonePackageItemData> commonDatas = new ArrayList<>();
                            for (int i = 0; i < resp.plans.size(); i++) {
                                PhonePackageItemData data = new PhonePackageItemData();
                                data.mPlanId = resp.plans.get(i).packId;
                                data.name = resp.plans.get(i).name;
                                // 套餐标题
                                data.title = resp.plans.get(i).title;
                                data.cost = resp.plans.get(i).cost;
                                data.label = resp.plans.get(i).label;
                                data.mPrice = resp.plans.get(i).price;
                                data.packCateId = resp.plans.get(i).packCateId;
                                data.mDays = resp.plans.get(i).days;
                                // Stock is a single value for the whole response, copied onto
                                // every plan so that submitOrder can check it per item.
                                data.deviceCount = resp.deviceCount;
                                data.purchaseCount = resp.plans.get(i).purchaseCount;
                                commonDatas.add(data);
                                // Only the first plan's limit reshapes the input, whichever plan
                                // is selected later. Example: purchaseCount 20 gives bounds "1" to
                                // "20" and a length limit of 2. With 0, the setupViews filters
                                // stay.
                                if (i == 0 && data.purchaseCount > 0) {
                                    tvNumber.setFilters(new InputFilter[] {
                                            new InputFilterMinMax("1", String.valueOf(data.purchaseCount),
                                                    tvNumber, "单笔限购%d台，已为您自动调整"),
                                            new InputFilter.LengthFilter(String.valueOf(data.purchaseCount)
                                                    .length()) });
                                }

                            }
                            adapter.setNewData(commonDatas);
                            if (commonDatas.isEmpty()) {
                                // An empty result posts state 2 again, after the 0 posted above.
                                EventBus.getDefault().post(new SetStateViewStateEvent(2));
                            }
                            // 套餐剩余数量为0时，禁用支付按钮
                            if (resp.deviceCount != null && resp.deviceCount == 0) {
                                // Zero stock disables the pay text and swaps its background;
                                // submitOrder would also refuse, because deviceCount is 0 on every
                                // item.
                                tvBuyPhonePay.setEnabled(false);
                                tvBuyPhonePay.setBackground(ContextCompat.getDrawable(getActivity(),
                                        R.drawable.bg_buy_phone_not_pay));
                            }
                        } else {
                            StatisticsManager.getInstance().onEvent("IOEMPAYCLIENT_GET_PLAN_LIST_ERROR_BUSINESS");
                            ToastUtils.showShort("获取套餐失败，请稍后重试!");
                            // A business failure shows a toast and posts state 1; the adapter
                            // keeps its previous items.
                            EventBus.getDefault().post(new SetStateViewStateEvent(1));

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        StatisticsManager.getInstance().onEvent("IOEMPAYCLIENT_GET_PLAN_LIST_ERROR_THROWABLE");
                        EventBus.getDefault().post(new SetStateViewStateEvent(1));

                        // The state event is posted first; the base observer's own error handling
                        // runs afterwards.
                        super.onError(e);
                    }
                });
    }

    // 监听事件
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onRefreshProductEvent(RefreshProductEvent event) {
        // POSTING mode runs this on whichever thread posted the event, and it reloads the same
        // category id.
        loadPlanList(id);
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before super.onDestroyView, while getView() still returns the
        // view it was added to.
        if (getView() != null && layoutListener != null) {
            getView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        // The check avoids unregistering twice, because onDestroy also calls unregister.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }
}
