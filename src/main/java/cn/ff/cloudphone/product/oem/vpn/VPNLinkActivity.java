/*
 * Shows and edits a cloud device's IP proxy settings: an on/off switch, the chosen proxy line (a
 * group and a city), the number of line changes left, and expiry dates. When the app is ready,
 * refreshVpnInfo reads the current device, asks the proxy client for the line list and the change
 * count, and fills the views. The select dialog, the save button and every exit path compare the
 * user's choice against device.info.defaultVpnLink and initialSwitchOn. Saving a new line first
 * calls changeLink, then saveOrFinish applies the switch through connectVpn or disconnectVpn,
 * which post a DeviceChangedEvent and close the screen on success.
 */
package cn.ff.cloudphone.product.oem.vpn;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.base.Result;
import cn.ff.cloudphone.base.stat.StatisticsManager;
import cn.ff.cloudphone.base.ui.MyClickableSpan;
import cn.ff.cloudphone.base.ui.ShadowDrawable;
import cn.ff.cloudphone.base.ui.SimpleConfirmDialog;
import cn.ff.cloudphone.base.uibase.AlertDialogManager;
import cn.ff.cloudphone.base.uibase.BaseActivity;
import cn.ff.cloudphone.base.uibase.CommonDialog;
import cn.ff.cloudphone.base.util.ErrorHintUtil;
import cn.ff.cloudphone.base.util.ObserverImpl;
import cn.ff.cloudphone.base.util.RxTransformer;
import cn.ff.cloudphone.core.XPhoneManager;
import cn.ff.cloudphone.core.datadef.CloudDevice;
import cn.ff.cloudphone.core.datadef.DeviceVpn;
import cn.ff.cloudphone.core.eventdef.DeviceChangedEvent;
import cn.ff.cloudphone.core.eventdef.DeviceListChangedEvent;
import cn.ff.cloudphone.product.oem.net.IOemProxyClient;
import cn.ff.cloudphone.product.oem.net.OemRequester;
import cn.ff.cloudphone.product.oem.order.PayManager;
import cn.ff.cloudphone.product.oem.setting.SettingItem;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VPNLinkActivity extends BaseActivity {

    @BindView(R.id.switch_setting)
    SettingItem switchButton;
    @BindView(R.id.tv_vpn_link_expire)
    TextView tvVpnSettingExpire;
    @BindView(R.id.tv_vpn_link_buy)
    TextView tvVpnLinkBuy;
    @BindView(R.id.tv_vpn_select_default)
    TextView tvVpnSelectDefault;
    @BindView(R.id.tv_retain_time)
    TextView tvRetainTime;
    @BindView(R.id.ll_tip)
    View viewTip;
    @BindView(R.id.cl_default_link)
    View clDefaultLink;
    @BindView(R.id.iv_go)
    View ivGo;
    @BindView(R.id.tv_vpn_select_time_over_tip)
    TextView tvVpnSelectTimeOverTip;
    @BindView(R.id.tv_device_expire)
    TextView tvDeviceExpire;
    @BindView(R.id.btn_save)
    TextView btnSave;
    @BindView(R.id.view_loading)
    View viewLoading;

    /**
     * Indices into proxyLinks and into that group's city list for the marked line, with -1 meaning
     * none is marked. findCityName and selectCity set them, and showSelectDialog passes them to
     * the dialog as its start positions.
     */
    private int selectedGroupIndex = -1;
    private int selectedCityIndex = -1;
    private CloudDevice device;
    /**
     * Line changes left, as read from the server. The select dialog opens only while this is above
     * zero, and each successful changeLink lowers it by one locally without asking the server
     * again.
     */
    private int retainCount = 0;
    /**
     * Kept in a field so the dismiss listener can read getSelectData from the same dialog instance
     * it built.
     */
    private SelectVPNLinkDialog selectDialog;
    /**
     * The most recent dialog result. It is compared with device.info.defaultVpnLink to decide
     * whether the line changed, and it stays set after later dismissals without a selection.
     */
    private SelectVPNLinkDialog.SelectData selectedData;
    /**
     * Assigned only when the server returns a non-empty list, so it stays null until the first
     * successful load.
     */
    public List<IOemProxyClient.ProxyLink> proxyLinks;
    /**
     * Set when the dialog is requested before any lines have loaded, so that the next successful
     * load opens the dialog once and then clears the flag.
     */
    private boolean showDialogAfterLoad = false;
    /**
     * Switch state as of the last refreshVpnInfo. isSwitchChanged and saveOrFinish compare the
     * live switch against it.
     */
    private boolean initialSwitchOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_vpn);
        ButterKnife.bind(this);
    }

    /**
     * checkVpnTimeout reads device, which refreshVpnInfo assigns, so it must run after
     * refreshVpnInfo.
     */
    @Override
    protected void onAppStatusReady() {
        initSettingViews();
        refreshVpnInfo();
        checkVpnTimeout();
    }

    /**
     * Besides building the intent, this starts the activity on the given context, so the returned
     * intent has already been launched. Of the extras, EXPIRATION_TIME is read by refreshVpnInfo
     * and DEVICE_ID by loadUseCount.
     */
    public static Intent createIntent(Context context,String deviceName, String deviceId, String expireTime) {
        Intent intent = new Intent(context, VPNLinkActivity.class);
        intent.putExtra("EXPIRATION_TIME", expireTime);
        intent.putExtra("DEVICE_NAME", deviceName);
        intent.putExtra("DEVICE_ID",deviceId);
        context.startActivity(intent);
        return intent;
    }

    private void initSettingViews() {
        switchButton.setLineVisible(false);
        switchButton.setText(getString(R.string.connect_vpn));
        findViewById(R.id.iv_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryExit();
            }
        });

        String text = getString(R.string.tip_of_change_unsed);

        SpannableString spannableString = new SpannableString(text);
        // The span runs from just after the last full-width full stop to the end of the text, so
        // only the trailing sentence opens the renew screen. Example: stop at index 12 of a
        // 20-char text gives span 13..20. With no stop, lastIndexOf gives -1 and the span covers
        // the whole text.
        spannableString.setSpan(new MyClickableSpan(getColor2(R.color.oem_price_color)) {
            @Override
            public void onClick(View widget) {
                super.onClick(widget);
                openRenew();
            }
        }, text.lastIndexOf("。") + 1, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // A transparent highlight keeps the link from tinting when pressed, and LinkMovementMethod
        // is what lets the span receive clicks at all.
        tvVpnSelectTimeOverTip.setHighlightColor(getResources().getColor(android.R.color.transparent));
        tvVpnSelectTimeOverTip.setMovementMethod(LinkMovementMethod.getInstance());
        tvVpnSelectTimeOverTip.setText(spannableString);

        ShadowDrawable.setShadowDrawable(btnSave, getColor2(R.color.colorPrimary),
                SizeUtils.dp2px(30), getColor2(R.color.shadow_light_blue),
                SizeUtils.dp2px(3), 0, SizeUtils.dp2px(3));

    }

    private void setLoading(boolean loading) {
        if (loading) {
            viewLoading.setVisibility(View.VISIBLE);
        } else {
            viewLoading.setVisibility(View.GONE);
        }
    }

    /**
     * A visible loading overlay means a request is still running, so exit closes at once without
     * asking about unsaved changes.
     */
    private void tryExit() {
        if (viewLoading.getVisibility() == View.VISIBLE) {
            finish();
            return;
        }
        // Same test as isSelectedLinkChanged. Either a changed line or a changed switch brings up
        // the unsaved-changes dialog.
        if (selectedData != null && selectedData.hasSelection() && selectedData.getSelectedCityId() != device.info.defaultVpnLink) {
            showUnsavedDialog();
        } else if (isSwitchChanged()) {
            showUnsavedDialog();
        } else {
            finish();
        }
    }

    /**
     * True only when a dialog result with a selection exists and its city id differs from the
     * device's current one. Requires device to be assigned.
     */
    private boolean isSelectedLinkChanged() {
        if (selectedData == null || !selectedData.hasSelection())
            return false;
        return selectedData.getSelectedCityId() != device.info.defaultVpnLink;
    }

    private boolean isSwitchChanged() {
        return initialSwitchOn != switchButton.isSwitchOn();
    }

    @Override
    public void onBackPressed() {
        tryExit();
    }

    private void checkVpnTimeout() {
        if (device.getVpn().isTimeout()) {
            ToastUtils.showShort(getString(R.string.vpn_timeout_hint));
        }
    }

    /**
     * Re-reads the device from XPhoneManager each time it runs, which lets a
     * DeviceListChangedEvent refresh the whole screen. vpnTime is in seconds: 1700000000 becomes
     * 1700000000000 ms, and the 1000L keeps that product from overflowing int before it is
     * formatted as yyyy-MM-dd.
     */
    private void refreshVpnInfo() {
        device = XPhoneManager.getInstance().getDevice();
        DeviceVpn vpn = device.getVpn();
        if (vpn.isTimeout()) {
            tvVpnSettingExpire.setText(getString(R.string.vpn_timeout));
            ToastUtils.showShort(getString(R.string.vpn_timeout_hint));
        } else {
            tvVpnSettingExpire.setText(getString(R.string.vpn_expire, TimeUtils.millis2String(device.getVpn().getVpnTime() * 1000L, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()))));
        }
        // Resets both the baseline and the switch to the device's state, so any unsaved switch
        // change is dropped on each refresh.
        initialSwitchOn = vpn.isEnabled();
        setSwitchState(vpn.isEnabled());
        loadProxyLinks();
        loadUseCount();
        tvDeviceExpire.setText("设备有效期: " + getIntent().getStringExtra("EXPIRATION_TIME"));
    }


    private void setSwitchState(boolean enabled) {
        switchButton.setSwitchOn(enabled);
    }

    /**
     * The request is asynchronous, and the dialog may depend on its result through
     * showDialogAfterLoad.
     */
    private void loadProxyLinks() {
        StatisticsManager.getInstance().onEvent("IOemProxyClient_GET_PROXY_LINK_LIST");
        OemRequester.getInstance().getProxyClient().getProxyLinkList()
                .compose(RxTransformer.applySchedulers())
                .subscribe(new ObserverImpl() {
                    @Override
                    public void onNext(Object o) {
                        handleProxyLinks((IOemProxyClient.GetProxyLinkList) o);
                    }

                    public void handleProxyLinks(IOemProxyClient.GetProxyLinkList getProxyLinkList) {
                        if (getProxyLinkList.isSuccess()) {
                            StatisticsManager.getInstance().onEvent("IOemProxyClient_GET_PROXY_LINK_LIST_SUCCESS");
                            // An empty list keeps any earlier proxyLinks, shows a toast and leaves
                            // showDialogAfterLoad set.
                            if (!getProxyLinkList.links.isEmpty()) {
                                proxyLinks = getProxyLinkList.links;
                                // findCityName also marks the matching group and city and stores
                                // their indices, so the dialog opens at the current line. The id
                                // is turned into a string because City.id is matched with equals.
                                if (device.info != null && device.info.defaultVpnLink > 0) {
                                    String string = findCityName(device.info.defaultVpnLink + "");
                                    tvVpnSelectDefault.setText(TextUtils.isEmpty(string) ? getString(R.string.un_set_vpn_link) : string);
                                }
                                // proxyLinks is non-empty at this point, so showSelectDialog
                                // builds the dialog instead of loading again, and the flag is
                                // cleared right after.
                                if (showDialogAfterLoad) {
                                    showSelectDialog();
                                    showDialogAfterLoad = false;
                                }
                            } else {
                                ToastUtils.showShort(R.string.vpn_get_link_empty);
                            }
                        } else {
                            StatisticsManager.getInstance().onEvent("IOemProxyClient_GET_PROXY_LINK_LIST_ERROR_BUSINESS");
                            ErrorHintUtil.showError(getProxyLinkList, "获取IP代理线路失败");
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        StatisticsManager.getInstance().onEvent("IOemProxyClient_GET_PROXY_LINK_LIST_ERROR_THROWABLE");
                        super.onError(throwable);
                        ErrorHintUtil.showThrowable(throwable, "获取IP代理线路失败");
                    }
                });
    }

    private void loadUseCount() {
        StatisticsManager.getInstance().onEvent("IOemProxyClient_GET_VPN_USE_COUNT");
        // The count is requested for the DEVICE_ID extra of the launching intent.
        OemRequester.getInstance().getProxyClient().getVPNUseCount(getIntent().getStringExtra("DEVICE_ID"))
                .compose(RxTransformer.applySchedulers())
                .subscribe(new ObserverImpl() {
                    @Override
                    public void onNext(Object o) {
                        handleUseCount((IOemProxyClient.VPNUseCount) o);
                    }

                    public void handleUseCount(IOemProxyClient.VPNUseCount vpnUseCount) {
                        if (vpnUseCount.isSuccess()) {
                            StatisticsManager.getInstance().onEvent("IOemProxyClient_GET_VPN_USE_COUNT_SUCCESS");
                        } else {
                            StatisticsManager.getInstance().onEvent("IOemProxyClient_GET_VPN_USE_COUNT_ERROR_BUSINESS");
                        }
                        // The count is read whatever isSuccess returns, so a failure without data
                        // ends in onError, which shows the failure.
                        retainCount = vpnUseCount.data.useCount;
                        updateRetainCount(retainCount);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        StatisticsManager.getInstance().onEvent("IOemProxyClient_GET_VPN_USE_COUNT_ERROR_THROWABLE");
                        ErrorHintUtil.showThrowable(throwable, "获取IP代理选择次数失败");
                    }
                });
    }

    /**
     * A count of zero or more is shown with a fixed suffix, and a negative count leaves the old
     * text. Example: count 0 with defaultVpnLink 5 shows the tip, disables the row and hides the
     * arrow. Count 3 hides the tip, makes the row clickable and shows the arrow.
     */
    private void updateRetainCount(int count) {
        if (count >= 0) {
            tvRetainTime.setText(count + "次");
        }
        if (count <= 0 && device.info.defaultVpnLink > 0) {
            viewTip.setVisibility(View.VISIBLE);
        } else {
            viewTip.setVisibility(View.GONE);
        }

        if (count == 0 || count == -1) {
            clDefaultLink.setClickable(false);
            ivGo.setVisibility(View.GONE);
        } else {
            clDefaultLink.setClickable(true);
            ivGo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Matches the city id as a string across every group, marks that group and city selected, and
     * records both indices. Returns e.g. "Group City" joined by a space. Returns null when the
     * list is null or nothing matches. Groups whose city list is null are skipped. Earlier
     * selected flags are not cleared here.
     */
    private String findCityName(String cityLinkId) {
        if (proxyLinks == null) return null;
        for (int i = 0; i < proxyLinks.size(); i++) {
            List<IOemProxyClient.ProxyLink.City> items = proxyLinks.get(i).city;
            if (items == null) continue;
            for (int j = 0; j < items.size(); j++) {
                IOemProxyClient.ProxyLink.City cityItem = items.get(j);
                if (cityItem.id.equals(cityLinkId)) {
                    IOemProxyClient.ProxyLink proxyLink = proxyLinks.get(i);
                    proxyLink.setSelected(true);
                    cityItem.setSelected(true);
                    selectedGroupIndex = i;
                    selectedCityIndex = j;
                    return proxyLink.name + " " + cityItem.name;
                }
            }

        }
        return null;
    }

    /**
     * The main button saves. A changed line goes through saveSelectedLink, which then applies the
     * switch. Otherwise, if changes are left and the device has no line yet, the user is told to
     * pick one, and in every other case only the switch is applied. The other button drops the
     * changes and closes.
     */
    private void showUnsavedDialog() {
        AlertDialogManager.getInstance().buildDialog(this, R.drawable.ic_pack_wraning, "设置已变动", R.drawable.btn_blue_bg, 0, "保存并退出", "直接退出", true, new CommonDialog.OnClickMainBtnListener() {
            @Override
            public void onMainBtnClick(Dialog dialog) {
                dialog.dismiss();
                if (isSelectedLinkChanged()) {
                    saveSelectedLink();
                } else {
                    if (retainCount > 0 && device.info.defaultVpnLink == 0) {
                        showUnchosenTip();
                    } else {
                        applyVpnSwitch();
                    }
                }
            }
        }, new CommonDialog.OnClickSubBtnListener() {
            @Override
            public void onSubBtnClick(Dialog dialog) {
                dialog.dismiss();
                finish();
            }
        }).build().show();
    }

    /**
     * Every path clears the overlay. On success the switch is set off, the device change is posted
     * and showSaveResult closes the screen. On a failed result or an error, the switch goes back
     * to its last enable state.
     */
    private void disconnectVpn() {
        device.getVpn().disable().subscribe(new ObserverImpl() {
            @Override
            public void onNext(Object result) {
                handleDisconnectResult((Result) result);
            }

            public void handleDisconnectResult(Result result) {
                setLoading(false);
                if (result.isSuccess()) {
                    setSwitchState(false);
                    // 使用 EventBus 发送设备变更事件
                    EventBus.getDefault().post(new DeviceChangedEvent(device));
                    showSaveResult(result);
                } else {
                    ErrorHintUtil.showError(result, "断开IP代理失败");
                    revertSwitch();
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                setLoading(false);
                ErrorHintUtil.showThrowable(t, "断开IP代理失败");
                revertSwitch();
            }
        });
    }

    private void showSaveResult(Result result) {
        if (result.isSuccess()) {
            ToastUtils.showShort("保存成功");
            finish();
        } else {
            ErrorHintUtil.showError(result, "保存失败");
        }
    }

    /**
     * Mirrors disconnectVpn through enable: success sets the switch on, posts the change and
     * closes, while failure reverts the switch.
     */
    private void connectVpn() {
        device.getVpn().enable().subscribe(new ObserverImpl() {
            @Override
            public void onNext(Object o) {
                handleConnectResult((Result) o);
            }

            public void handleConnectResult(Result result) {
                setLoading(false);
                if (result.isSuccess()) {
                    setSwitchState(true);
                    // 使用 EventBus 发送设备变更事件
                    EventBus.getDefault().post(new DeviceChangedEvent(device));
                    showSaveResult(result);
                } else {
                    ErrorHintUtil.showError(result, "连接IP代理失败");
                    revertSwitch();
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                setLoading(false);
                revertSwitch();
                ErrorHintUtil.showThrowable(t, "连接IP代理失败");
            }
        });
    }

    /**
     * Does nothing when no changes are left. updateRetainCount also makes this row unclickable for
     * counts 0 and -1.
     */
    @OnClick(R.id.cl_default_link)
    public void onSetVPN() {
        StatisticsManager.getInstance().onEvent("VPN_SETTING_SELECT");
        if (retainCount > 0) {
            showSelectDialog();
        }
    }

    /**
     * The title is a prefix, a space, the count and a suffix. The colour span starts after the
     * last space, so only the count and suffix are coloured; for a prefix "Left", the title is
     * "Left 3" plus the suffix, and the span starts at index 5. With no lines loaded, it sets the
     * flag and loads, and the load callback opens the dialog.
     */
    private void showSelectDialog() {
        if (proxyLinks != null && !proxyLinks.isEmpty()) {
            String prefx = getString(R.string.vpn_retain_time) + " ";
            SpannableString spannableString = new SpannableString(prefx + retainCount + "次");
            int i = spannableString.toString().lastIndexOf(" ") + 1;
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.order_status_pending)), i, spannableString.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            selectDialog = new SelectVPNLinkDialog.Builder(this)
                    .setLinks(proxyLinks)
                    .setTitle(spannableString)
                    .setGroupPosition(selectedGroupIndex)
                    .setChildPosition(selectedCityIndex)
                    .setOnDismissListener2(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Runs on any dismissal. A selection updates the label, moves the
                            // marks through selectCity and turns the switch on; no selection
                            // leaves everything as it was apart from selectedData.
                            selectedData = selectDialog.getSelectData();
                            if (selectedData.hasSelection()) {
                                tvVpnSelectDefault.setText(selectedData.getSelectedLinkName() + "  " + selectedData.getSelectedCityName());
                                selectCity(selectedData.getGroupPosition(), selectedData.getChildPosition());
                                switchButton.setSwitchOn(true);
                            }
                        }
                    }).build();
            selectDialog.show();
        } else {
            showDialogAfterLoad = true;
            loadProxyLinks();
        }
    }

    /**
     * Old marks are cleared only when both indices are set, then the new group and city are marked
     * and stored. The positions must exist in proxyLinks and its city list, or get throws
     * IndexOutOfBoundsException.
     */
    private void selectCity(int groupPosition, int position) {
        if (selectedCityIndex != -1) {
            if (selectedGroupIndex != -1) {
                proxyLinks.get(selectedGroupIndex).setSelected(false);
                proxyLinks.get(selectedGroupIndex).city.get(selectedCityIndex).setSelected(false);
            }
        }
        proxyLinks.get(groupPosition).setSelected(true);
        proxyLinks.get(groupPosition).city.get(position).setSelected(true);
        selectedCityIndex = position;
        selectedGroupIndex = groupPosition;
    }

    @OnClick(R.id.tv_vpn_link_buy)
    public void onBuy() {
        openRenew();
    }

    /**
     * Cloning the current intent carries its device extras over to BuyVPNActivity, with pay_type
     * added for renewing the package.
     */
    private void openRenew() {
        StatisticsManager.getInstance().onEvent("VPN_SETTING_RENEW");
        Intent intent = (Intent) getIntent().clone();
        intent.setClass(this, BuyVPNActivity.class);
        intent.putExtra("pay_type", PayManager.OrderType.RENEW_VPN_PACKAGE.type);
        startActivity(intent);
    }

    /**
     * Shows a custom layout as a toast, centred on the screen.
     */
    private void showUnchosenTip() {
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0);
        ToastUtils.getDefaultMaker().show(LayoutInflater.from(this).inflate(R.layout.layout_toas_un_choose_vnp_tipt, null));
    }

    /**
     * With changes left, no new line chosen and no line on the device, the user is asked to pick
     * one first. A changed line needs confirmation before a change is spent, and the negative
     * button does nothing so the user can choose again. Otherwise the switch is applied only if it
     * changed, and the screen simply closes if not.
     */
    @OnClick(R.id.btn_save)
    public void onSave() {
        StatisticsManager.getInstance().onEvent("VPN_SETTING_SAVE");
        if (retainCount > 0 && !isSelectedLinkChanged() && device.info.defaultVpnLink == 0) {
            showUnchosenTip();
            return;
        }
        if (isSelectedLinkChanged()) {
            new SimpleConfirmDialog.Builder(this)
                    .setIconRes(R.drawable.ic_tip_with_black_bg)
                    .setTitle(getString(R.string.tip_of_save_vpn))
                    .setNegativeText(getString(R.string.reSelect))
                    .setPositiveText(getString(R.string.confirm))
                    .setListener(new SimpleConfirmDialog.OnclickListener() {
                        @Override
                        public void onPositiveClick(View v) {
                            saveSelectedLink();
                        }

                        @Override
                        public void onNegativeClick(View v) {

                        }
                    }).create().show();
        } else {
            if (isSwitchChanged()) {
                applyVpnSwitch();
            } else {
                finish();
            }
        }
    }

    /**
     * Reached after a successful changeLink while the overlay is still showing. A timeout stops
     * here and clears the overlay, and an unchanged switch counts as saved.
     */
    public void saveOrFinish() {
        if (device.getVpn().isTimeout()) {
            setLoading(false);
            ToastUtils.showShort(getString(R.string.vpn_timeout_hint));
            return;
        }
        // 开关未修改，直接关闭界面
        if (initialSwitchOn == switchButton.isSwitchOn()) {
            ToastUtils.showShort("保存成功");
            finish();
        } else {
            applyVpnSwitch();
        }
    }

    /**
     * Turns the overlay on before the call, and each connect or disconnect callback turns it off
     * again.
     */
    public void applyVpnSwitch() {
        setLoading(true);
        if (switchButton.isSwitchOn()) {
            connectVpn();
        } else {
            disconnectVpn();
        }
    }

    /**
     * Returns without showing the overlay on a timeout, when there is no dialog result, or when
     * the city id is not positive. On success the count drops by one, the row updates, and
     * saveOrFinish goes on with the overlay still showing.
     */
    private void saveSelectedLink() {
        if (device.getVpn().isTimeout()) {
            ToastUtils.showShort(getString(R.string.vpn_timeout_hint));
            return;
        }
        if (selectedData == null)
            return;

        int selectedCityId = selectedData.getSelectedCityId();
        if (selectedCityId <= 0) return;

        setLoading(true);
        device.getVpn().changeLink(selectedCityId)
                .subscribe(new ObserverImpl() {
                    @Override
                    public void onNext(Object o) {
                        handleChangeLinkResult((Result) o);
                    }

                    public void handleChangeLinkResult(Result result) {
                        if (result.isSuccess()) {
                            retainCount--;
                            updateRetainCount(retainCount);
                            saveOrFinish();
                        } else {
                            setLoading(false);
                            ErrorHintUtil.showError(result, "保存失败");
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        ErrorHintUtil.showThrowable(t, "保存失败");
                        setLoading(false);
                    }
                });
    }

    /**
     * Puts the switch back to whatever SettingItem reports as its last enable state.
     */
    private void revertSwitch() {
        switchButton.setSwitchOn(switchButton.getLastEnableState());
    }


    /**
     * On the main thread, a device-list change re-runs refreshVpnInfo. That resets the switch
     * baseline and reloads the lines and the count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeviceListChangedEvent event) {
        refreshVpnInfo();
    }
}
