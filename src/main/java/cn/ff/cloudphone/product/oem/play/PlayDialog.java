/*
 * Dialog tied to a PlayActivity, with definition, close and system-key buttons bound by
 * ButterKnife in onCreate. Clicks on menu, home and back call the activity's matching send method.
 */
package cn.ff.cloudphone.product.oem.play;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ff.cloudphone.R;

public class PlayDialog extends Dialog {

    /**
     * Receives the system-key clicks from the dialog.
     */
    private PlayActivity activity;

    public PlayDialog(PlayActivity activity) {
        super(activity);
        this.activity = activity;
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_play);
        ButterKnife.bind(this);
    }

    /**
     * Calls show() before reading the window attributes, then sets the width to 80% of the given
     * activity's display width; e.g. 1080 px becomes 864.
     */
    public void showWithWidth(Activity activity) {
        super.show();
        Window window = getWindow();
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();

        params.width = (int) (display.getWidth() * 0.8);
        window.setAttributes(params);
    }

    @OnClick(R.id.di_high)
    void onClickDefinitionHigh() {

    }

    @OnClick(R.id.di_normal)
    void onClickDefinitionNormal() {

    }

    @OnClick(R.id.di_low)
    void onClickDefinitionLow() {

    }

    @OnClick(R.id.close)
    void onClickClose() {

    }

    @OnClick(R.id.sys_menu)
    void onClickSysMenu() {
        activity.sendMenuKey();
    }

    @OnClick(R.id.sys_home)
    void onClickSysHome() {
        activity.sendHomeKey();
    }

    @OnClick(R.id.sys_back)
    void onClickSysBack() {
        activity.sendBackKey();
    }
}
