/*
 * Main settings screen. refreshState fills the push and GPS switch rows in onAppStatusReady, and
 * onDestroy writes them back to SettingManager. Row clicks log a statistics event and then open
 * the quality screen, run an update check or open developer options. The developer-options row is
 * shown when the app mode is Dev. The logo's EventDetector calls onTriggered to switch into that
 * mode, and onMessageEvent shows or hides the row on the main thread whenever an
 * AppModeChangedEvent arrives.
 */
package cn.ff.cloudphone.product.oem.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.base.stat.StatisticsManager;
import cn.ff.cloudphone.base.uibase.BaseActivity;
import cn.ff.cloudphone.base.update.UpdateManager;
import cn.ff.cloudphone.base.util.EventDetector;
import cn.ff.cloudphone.base.util.EventDetectorCallback;
import cn.ff.cloudphone.core.SettingManager;
import cn.ff.cloudphone.core.XPhoneManager;
import cn.ff.cloudphone.core.datadef.AppMode;
import cn.ff.cloudphone.core.eventdef.AppModeChangedEvent;
import cn.ff.cloudphone.product.oem.OemCommonTitleBar;

import com.elvishew.xlog.XLog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseActivity implements EventDetectorCallback {

    @BindView(R.id.oct)
    OemCommonTitleBar mOemCommonTitleBar;

    @BindView(R.id.push)
    SettingItem mPushItem;

    @BindView(R.id.sync_gps)
    SettingItem mSyncGpsItem;

    @BindView(R.id.check_update)
    SettingItem mCheckUpdateItem;

    @BindView(R.id.dev_mode)
    SettingItem mDevModeItem;

    //激活开发者选项
    private EventDetector eventDetector = new EventDetector(5, 2000, this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);

        //开发者模式
        if(XPhoneManager.getInstance().getAppMode() == AppMode.Dev) {
            // This line only ever makes the row visible. In any other mode the row keeps the
            // visibility set in the layout.
            mDevModeItem.setVisibility(View.VISIBLE);
        }

        //激活开发者选项
        eventDetector.bind(findViewById(R.id.logo));
    }

    @Override
    protected void onAppStatusReady() {
        // Switch states are loaded here rather than in onCreate, so they are read only once the
        // app status is ready.
        refreshState();
    }

    private void refreshState() {
        mPushItem.setSwitchOn(SettingManager.getInstance().isReceivePush());
        mSyncGpsItem.setSwitchOn(SettingManager.getInstance().isSyncGps());
        // Shows the app version as the update row's subtitle.
        mCheckUpdateItem.setSubText(XPhoneManager.getInstance().getVersionName());
    }

    @OnClick(R.id.push)
    void onClickPush() {
        // SettingItem.onClick has already toggled the switch before this runs. This handler only
        // records the click.
        StatisticsManager.getInstance().onEvent("SETTING_PUSH_CLICK");
    }

    @OnClick(R.id.definition)
    void onClickDefinition() {
        StatisticsManager.getInstance().onEvent("SETTING_DEFINITION_CLICK");
        startActivity(new Intent(this, DefinitionActivity.class));
    }

    @OnClick(R.id.check_update)
    void onClickCheckUpdate() {
        StatisticsManager.getInstance().onEvent("SETTING_UPDATE_CLICK");
        // The update check runs with this activity as its context.
        UpdateManager.getInstance().checkUpdate(this, true);
    }

    @OnClick(R.id.dev_mode)
    void onClickDevMode() {

        // Opens the developer-options screen, which saves its own switches when it closes.
        Intent intent = new Intent(this, DevModeActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Settings are saved only on destroy, so toggles made here are stored when the screen
        // closes.
        SettingManager.getInstance().setReceivePush(mPushItem.isSwitchOn());
        SettingManager.getInstance().setSyncGps(mSyncGpsItem.isSwitchOn());
    }

    @Override
    public void onTriggered() {
        XLog.d("on logo click");
        // Only sets the mode. The row becomes visible through onMessageEvent when the matching
        // AppModeChangedEvent is received.
        XPhoneManager.getInstance().setAppMode(AppMode.Dev);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppModeChangedEvent appModeChangedEvent) {
        XLog.i("setting ativity app mode change event. %s", appModeChangedEvent.appMode.toString());
        // Any mode other than Dev hides the row with GONE, so it also takes no space.
        if(appModeChangedEvent.appMode == AppMode.Dev) {
            mDevModeItem.setVisibility(View.VISIBLE);
        } else {
            mDevModeItem.setVisibility(View.GONE);
        }
    }
}
