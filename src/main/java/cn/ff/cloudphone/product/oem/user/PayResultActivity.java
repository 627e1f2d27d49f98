/*
 * Shows the payment-result layout and binds its title bar; beyond inflating the layout it has no
 * logic, and unlike the other screens it extends AppCompatActivity directly.
 */
package cn.ff.cloudphone.product.oem.user;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.product.oem.OemCommonTitleBar;

// 充值结果界面
public class PayResultActivity extends AppCompatActivity {

    @BindView(R.id.oct)
    OemCommonTitleBar mOemCommonTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_result);
        // Binding after setContentView is what fills mOemCommonTitleBar.
        ButterKnife.bind(this);

    }
}
