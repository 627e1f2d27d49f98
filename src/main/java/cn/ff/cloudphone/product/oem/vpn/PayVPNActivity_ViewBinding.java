/*
 * Connects PayVPNActivity's annotated fields and click handlers to views in a root view. The
 * constructor looks up each required view by id and assigns it into the target's fields. It also
 * attaches debouncing click listeners: the four payment rows call target.onClick and the pay
 * button calls target.pay. unbind reverses all of it by nulling the target's fields, detaching
 * every listener and dropping its own view references, and a second call throws. The one-argument
 * constructor uses the window's decor view as the root, so it only finds views once the content
 * view has been set.
 */
package cn.ff.cloudphone.product.oem.vpn;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ff.cloudphone.R;

public class PayVPNActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which then serves as the marker that bindings are already cleared.
     */
    private PayVPNActivity target;

    /**
     * These are kept only so unbind can detach their listeners later.
     */
    private View viewPayAli;
    private View viewPayAliScan;
    private View viewPayWx;
    private View viewPayWxScan;
    private View viewPay;

    @UiThread
    public PayVPNActivity_ViewBinding(PayVPNActivity target) {
        // The decor view contains the inflated layout only after setContentView, which
        // PayVPNActivity calls before ButterKnife.bind.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PayVPNActivity_ViewBinding(final PayVPNActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when the id is absent or the view has another type, and the
        // quoted string names the field in that failure.
        target.tvPlan = Utils.findRequiredViewAsType(source, R.id.tv_pay_name, "field 'tvPlan'", TextView.class);
        target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_pay_price, "field 'tvPrice'", TextView.class);
        target.tvPayCost = Utils.findRequiredViewAsType(source, R.id.tv_pay_cost, "field 'tvPayCost'", TextView.class);
        target.rbAliPay = Utils.findRequiredViewAsType(source, R.id.rb_ali_pay, "field 'rbAliPay'", RadioButton.class);
        target.rbWxPay = Utils.findRequiredViewAsType(source, R.id.rb_wx_pay, "field 'rbWxPay'", RadioButton.class);
        target.rbAliScanPay = Utils.findRequiredViewAsType(source, R.id.rb_ali_scan_pay, "field 'rbAliScanPay'", RadioButton.class);
        target.rbWxScanPay = Utils.findRequiredViewAsType(source, R.id.rb_wx_sacn_pay, "field 'rbWxScanPay'", RadioButton.class);
        target.tvTotalPrice = Utils.findRequiredViewAsType(source, R.id.tv_total_price, "field 'tvTotalPrice'", TextView.class);
        target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
        target.tvCostExplain = Utils.findRequiredViewAsType(source, R.id.tv_pay_explain, "field 'tvCostExplain'", TextView.class);

        // The quoted text names the handler method, so a missing row id is reported against
        // onClick.
        viewPayAli = Utils.findRequiredView(source, R.id.cl_pay_ali, "method 'onClick'");
        // DebouncingOnClickListener collapses rapid repeated taps into one call, so a row click
        // reaches target.onClick once per burst.
        viewPayAli.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        viewPayWx = Utils.findRequiredView(source, R.id.cl_pay_wx, "method 'onClick'");
        viewPayWx.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        viewPayAliScan = Utils.findRequiredView(source, R.id.cl_pay_ali_scan, "method 'onClick'");
        viewPayAliScan.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        viewPayWxScan = Utils.findRequiredView(source, R.id.cl_pay_wx_scan, "method 'onClick'");
        viewPayWxScan.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        // The pay button is debounced the same way, so a quick double tap calls pay() only once.
        viewPay = Utils.findRequiredView(source, R.id.tv_pay, "method 'pay'");
        viewPay.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.pay();
            }
        });

    }

    @Override
    @CallSuper
    public void unbind() {
        // A second unbind finds target already null and throws IllegalStateException.
        PayVPNActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After unbind, the activity's view fields are null, so code touching them must run before
        // this.
        target.tvPlan = null;
        target.tvPrice = null;
        target.tvPayCost = null;
        target.rbAliPay = null;
        target.rbWxPay = null;
        target.rbAliScanPay = null;
        target.rbWxScanPay = null;
        target.tvTotalPrice = null;
        target.tvTip = null;
        target.tvCostExplain = null;

        // Detaching listeners drops their references to target, and clearing the fields releases
        // the views themselves.
        viewPayAli.setOnClickListener(null);
        viewPayAli = null;
        viewPayWx.setOnClickListener(null);
        viewPayWx = null;
        viewPayAliScan.setOnClickListener(null);
        viewPayAliScan = null;
        viewPayWxScan.setOnClickListener(null);
        viewPayWxScan = null;
        viewPay.setOnClickListener(null);
        viewPay = null;
    }
}
