/*
 * Developer-options screen with three switch rows: test server, developer mode and the new-SDK
 * flag. onCreate loads each switch from XPhoneManager or SettingManager. onDestroy writes all
 * three back, so changes take effect only once the screen is closed.
 */
package cn.ff.cloudphone.product.oem.setting;

import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.base.uibase.BaseActivity;
import cn.ff.cloudphone.core.SettingManager;
import cn.ff.cloudphone.core.XPhoneManager;
import cn.ff.cloudphone.core.datadef.AppMode;
import cn.ff.cloudphone.core.datadef.ServerType;

/**
 * 开发者选项
 */
public class DevModeActivity extends BaseActivity {

    @BindView(R.id.use_test_server)
    SettingItem mTestServerItem;

    @BindView(R.id.dev_mode)
    SettingItem mDevModeItem;

    @BindView(R.id.use_new_sdk)
    SettingItem mUseNewSdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_mode);
        ButterKnife.bind(this);

        mTestServerItem.setSwitchOn(XPhoneManager.getInstance().getServerType() == ServerType.Test);
        // The label is built from ServerType.Test's own description, so it follows that enum.
        mTestServerItem.setText("使用" + ServerType.Test.getDesc());

        mDevModeItem.setSwitchOn(XPhoneManager.getInstance().getAppMode() == AppMode.Dev);
        mDevModeItem.setText("开发者模式");

        mUseNewSdk.setSwitchOn(SettingManager.getInstance().isUseNewSdk());
    }

    @Override
    protected void onAppStatusReady() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An off switch maps to Release, so leaving this screen always sets one of these two
        // server types, even if nothing was touched.
        ServerType serverType = mTestServerItem.isSwitchOn() ? ServerType.Test : ServerType.Release;
        XPhoneManager.getInstance().setServerType(serverType);

        // Likewise, an off switch writes AppMode.Normal, which replaces a Dev mode set elsewhere.
        AppMode appMode = mDevModeItem.isSwitchOn() ? AppMode.Dev : AppMode.Normal;
        XPhoneManager.getInstance().setAppMode(appMode);

        SettingManager.getInstance().setUseNewSdk(mUseNewSdk.isSwitchOn());
    }
}
