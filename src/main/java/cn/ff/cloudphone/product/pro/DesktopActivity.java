/*
 * Shows the pro desktop layout when created and does nothing when the app status becomes ready.
 */
package cn.ff.cloudphone.product.pro;

import android.os.Bundle;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.base.uibase.BaseActivity;

public class DesktopActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_desktop);
    }

    @Override
    protected void onAppStatusReady() {

    }
}
