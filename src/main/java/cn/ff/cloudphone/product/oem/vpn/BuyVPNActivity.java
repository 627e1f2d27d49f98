/*
 * A screen for buying proxy time for one device. Callers launch it through start() with the
 * device's name, id, expiry and pay type, and once the app is ready it styles the buy button,
 * builds the plan list, shows the current device's proxy expiry and loads the plans for deviceId.
 * The plan request switches the MultiStateView between loading, content, empty and error. Picking
 * a plan recomputes the projected expiry, and buying forwards the launch extras plus the plan's
 * data to PayVPNActivity for a result. A pull-to-refresh, or a tap while the content is not
 * showing, reloads the list.
 */
package cn.ff.cloudphone.product.oem.vpn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.base.stat.StatisticsManager;
import cn.ff.cloudphone.base.ui.ShadowDrawable;
import cn.ff.cloudphone.base.ui.SimpleTipDialog;
import cn.ff.cloudphone.base.uibase.BaseActivity;
import cn.ff.cloudphone.base.util.ErrorHintUtil;
import cn.ff.cloudphone.base.util.ObserverImpl;
import cn.ff.cloudphone.base.util.RxTransformer;
import cn.ff.cloudphone.base.util.StatusBarUtil;
import cn.ff.cloudphone.core.XPhoneManager;
import cn.ff.cloudphone.core.datadef.DeviceVpn;
import cn.ff.cloudphone.product.oem.OemCommonTitleBar;
import cn.ff.cloudphone.product.oem.net.IOemProxyClient;
import cn.ff.cloudphone.product.oem.net.OemRequester;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kennyc.view.MultiStateView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BuyVPNActivity extends BaseActivity {

    /**
     * Matched in onActivityResult to recognise the return from PayVPNActivity.
     */
    public static final int REQUEST_CODE_PAY = 110;
    private static final String TAG = "BuyVPNActivity";
    @BindView(R.id.tv_vpn_time)
    TextView tvVpnTime;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.multiStateView)
    MultiStateView multiStateView;
    @BindView(R.id.swipe_vpn_list)
    SmartRefreshLayout swipeVpnList;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    @BindView(R.id.tv_device_name)
    TextView tvDeviceName;
    @BindView(R.id.tv_device_expiration_time)
    TextView tvDeviceExpirationTime;
    @BindView(R.id.btn_vpn_buy)
    View viewBuy;
    @BindView(R.id.iv_tip)
    View tip;
    @BindView(R.id.oct)
    OemCommonTitleBar titleBar;
    private BuyVPNListAdapter adapter;
    private DeviceVpn deviceVpn;
    /**
     * Created in bindDeviceInfo and reused by every updateExpireTime call.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Read from the DEVICE_ID extra and passed to every plan-list request.
     */
    private String deviceId;

    /**
     * Starts the activity itself and also returns the intent it built. The extra keys written here
     * are the ones bindDeviceInfo reads back, and they are case-sensitive.
     */
    public static Intent start(Activity activity, String deviceName, String deviceId, String expirationTime, int payType) {
        Intent intent = new Intent(activity, BuyVPNActivity.class);
        intent.putExtra("EXPIRATION_TIME", expirationTime);
        intent.putExtra("DEVICE_NAME", deviceName);
        intent.putExtra("pay_type", payType);
        intent.putExtra("DEVICE_ID", deviceId);
        activity.startActivity(intent);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar colour and light mode are applied before super.onCreate and
        // setContentView.
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.colorPrimary));
        StatusBarUtil.setLightMode(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_vpn);
        ButterKnife.bind(this);
    }

    @Override
    protected void onAppStatusReady() {
        // The order matters. setupList creates the adapter that setListeners attaches to, and
        // bindDeviceInfo sets deviceVpn and dateFormat, which updateExpireTime needs, then starts
        // the first request.
        setupList();
        bindDeviceInfo();
        setListeners();
    }

    private void setupList() {
        // Both colours share the same RGB value, and the second adds alpha 0x80, which is about
        // half opacity.
        ShadowDrawable.setShadowDrawable(viewBuy, Color.parseColor("#f68d02"), SizeUtils.dp2px(30),
                Color.parseColor("#80f68d02"), SizeUtils.dp2px(3), 0, SizeUtils.dp2px(3));
        rvList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Passing null data starts the list empty until setNewData fills it.
        adapter = new BuyVPNListAdapter(R.layout.adapter_item_vpn_buy, null);
        rvList.setAdapter(adapter);
    }

    private void bindDeviceInfo() {
        deviceVpn = XPhoneManager.getInstance().getDeviceMgr().getCurrentDevice().getVpn();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // When the proxy has expired or never existed, the label shows today's date, because a
        // purchase would count from now. Otherwise the stored time is in seconds and is multiplied
        // by 1000L to get the long milliseconds that millis2String expects.
        if (deviceVpn.isTimeout() || deviceVpn.isNone()) {
            tvVpnTime.setText(getString(R.string.vpn_expire, TimeUtils.date2String(new Date(), dateFormat)));
        } else {
            tvVpnTime.setText(getString(R.string.vpn_expire, TimeUtils.millis2String(deviceVpn.getVpnTime() * 1000L, dateFormat)));
        }

        Intent intent = getIntent();
        String expirationTime = intent.getStringExtra("EXPIRATION_TIME");
        String deviceName = intent.getStringExtra("DEVICE_NAME");
        deviceId = intent.getStringExtra("DEVICE_ID");
        tvDeviceName.setText(getString(R.string.device_name, deviceName));
        tvDeviceExpirationTime.setText(getString(R.string.device_expire, expirationTime));
        tvEmpty.setText(getString(R.string.vpn_list_empty));

        // The loading state stays up until requestProxyPlans reports success, an empty list or an
        // error.
        multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        requestProxyPlans();
    }

    private void setListeners() {
        multiStateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap reloads only from the loading, empty or error state. While the list is
                // showing, taps do nothing here.
                if (multiStateView.getViewState() != MultiStateView.VIEW_STATE_CONTENT) {
                    multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
                    requestProxyPlans();
                }
            }
        });
        swipeVpnList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                requestProxyPlans();
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                IOemProxyClient.ProxyPlan itemProxyPlan = BuyVPNActivity.this.adapter.getData().get(position);
                updateExpireTime(itemProxyPlan);
                BuyVPNActivity.this.adapter.setSelectedPosition(position);
            }
        });
    }

    /**
     * Projects the new expiry as the plan's days in 86400000 ms units. An active proxy extends
     * from its current end: a stored time of 1,000,000 s with a 30-day plan gives 1,000,000,000 +
     * 30 × 86,400,000 = 3,592,000,000 ms. An expired or missing proxy extends from now.
     */
    private void updateExpireTime(IOemProxyClient.ProxyPlan containsSet) {
        Date time;
        if (deviceVpn.isTimeout() || deviceVpn.isNone()) {
            time = TimeUtils.getDateByNow(containsSet.days, 86400000);
        } else {
            time = TimeUtils.getDate(deviceVpn.getVpnTime() * 1000L, containsSet.days, 86400000);
        }
        tvVpnTime.setText(getString(R.string.vpn_expire, TimeUtils.date2String(time, dateFormat)));
    }

    @OnClick(R.id.btn_vpn_buy)
    public void onBuyVPN() {
        StatisticsManager.getInstance().onEvent("BUY_VPN_BUY_CLICK");

        // Nothing happens while the list is empty, for example before the plans load or after an
        // empty or error response.
        if (!adapter.getData().isEmpty()) {
            IOemProxyClient.ProxyPlan buySet = adapter.getData().get(adapter.getSelectedPosition());
            // Cloning the launch intent carries its extras (device name, id, expiry and pay_type)
            // through to the pay screen, together with the plan fields added below.
            Intent intent = (Intent) getIntent().clone();
            intent.setClass(this, PayVPNActivity.class);
            intent.putExtra("vpn_name", buySet.name);
            intent.putExtra("vpn_amout", buySet.price);
            intent.putExtra("ID", buySet.packId);
            intent.putExtra("COST", buySet.cost);
            // If the label contains the literal expiry prefix, that prefix is swapped for the
            // vpn_time string. Otherwise the text passes through unchanged.
            intent.putExtra("VPN_TIME", tvVpnTime.getText().toString().replace("代理到期时间:", getString(R.string.vpn_time)));
            startActivityForResult(intent, REQUEST_CODE_PAY);
        }
    }

    @OnClick(R.id.iv_tip)
    public void onTipClick() {
        new SimpleTipDialog.Builder(this)
                .setIconRes(R.drawable.ic_text_tip)
                .setPositiveText("知道了")
                .setTitle(getString(R.string.vpn_retain_time_tip))
                .create().show();
    }

    private void requestProxyPlans() {
        StatisticsManager.getInstance().onEvent("IOemProxyClient_GET_PROXY_PLAN_LIST");
        // ObserverImpl is built without the activity here, unlike the observers in
        // RegisterActivity.
        OemRequester.getInstance().getProxyClient().getProxyPlanList(deviceId)
                .compose(RxTransformer.applySchedulers())
                .subscribe(new ObserverImpl() {

                    @Override
                    public void onNext(Object o) {
                        handleResponse((IOemProxyClient.GetProxyPlanResp) o);
                    }

                    public void handleResponse(IOemProxyClient.GetProxyPlanResp response) {
                        // The refresh indicator is stopped on every response, whether it succeeded
                        // or failed.
                        swipeVpnList.finishRefresh();
                        tvVpnTime.setVisibility(View.VISIBLE);
                        tip.setVisibility(View.VISIBLE);
                        // Success with plans shows the list and the buy button. Success with no
                        // plans shows the empty view and hides the button. A business error shows
                        // the empty view and an error hint.
                        if (response.isSuccess()) {
                            StatisticsManager.getInstance().onEvent("IOemProxyClient_GET_PROXY_PLAN_LIST_SUCCESS");
                            List<IOemProxyClient.ProxyPlan> plans = response.plans;
                            if (!plans.isEmpty()) {
                                multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                                adapter.setNewData(plans);
                                // The expiry preview follows whichever position the adapter
                                // reports as selected within the new list.
                                updateExpireTime(plans.get(adapter.getSelectedPosition()));
                                viewBuy.setVisibility(View.VISIBLE);
                            } else {
                                multiStateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
                                viewBuy.setVisibility(View.GONE);
                            }
                        } else {
                            StatisticsManager.getInstance().onEvent("IOemProxyClient_GET_PROXY_PLAN_LIST_ERROR_BUSINESS");
                            multiStateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
                            ErrorHintUtil.showError(response, "获取IP代理购买列表失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        StatisticsManager.getInstance().onEvent("IOemProxyClient_GET_PROXY_PLAN_LIST_ERROR_THROWABLE");
                        swipeVpnList.finishRefresh();
                        viewBuy.setVisibility(View.GONE);
                        multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
                        tvVpnTime.setVisibility(View.INVISIBLE);
                        tip.setVisibility(View.GONE);
                    }

                    @Override
                    public void onRequestError(Throwable e) {
                        super.onRequestError(e);
                        // The error state's view is replaced with the network-error layout before
                        // it is shown.
                        View view = LayoutInflater.from(BuyVPNActivity.this).inflate(R.layout.layout_network_error_view, null);
                        multiStateView.setViewForState(view, MultiStateView.VIEW_STATE_ERROR);
                        multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful payment closes this screen as well. Any other result leaves it open so the
        // user can pick again.
        if (requestCode == REQUEST_CODE_PAY && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

}
