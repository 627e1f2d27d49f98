/*
 * Stores BuyPhoneActivity's views in its fields and attaches debounced click listeners to three of
 * them. The two tab rows pass the clicked view to onClick(View), and the multi-state view calls
 * the no-argument onClick(). A lookup throws if a view is missing or of the wrong type. unbind
 * clears every field and listener, and throws if it is called a second time.
 */
package cn.ff.cloudphone.product.oem.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.product.oem.OemCommonTitleBar;

import com.kennyc.view.MultiStateView;

public class BuyPhoneActivity_ViewBinding implements Unbinder {
    private BuyPhoneActivity target;

    private View viewSuper;

    private View viewNormal;

    private View viewMultiState;

    @UiThread
    public BuyPhoneActivity_ViewBinding(BuyPhoneActivity target) {
        // Uses the window's decor view as the root, so the content view has to be set before this
        // runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BuyPhoneActivity_ViewBinding(final BuyPhoneActivity target, View source) {
        this.target = target;

        View view;
        target.tvBuyPhoneNormal = Utils.findRequiredViewAsType(source, R.id.tv_buy_phone_normal, "field 'tvBuyPhoneNormal'", TextView.class);
        target.tvBuyPhoneSuper = Utils.findRequiredViewAsType(source, R.id.tv_buy_phone_super, "field 'tvBuyPhoneSuper'", TextView.class);
        target.viewpage = Utils.findRequiredViewAsType(source, R.id.viewpage, "field 'viewpage'", ViewPager.class);
        // The view with id iv_buy_phone_super_tab_bg fills ivTabBg, the single background image
        // that onClick swaps for both tabs.
        target.ivTabBg = Utils.findRequiredViewAsType(source, R.id.iv_buy_phone_super_tab_bg, "field 'ivTabBg'", ImageView.class);
        target.ivBuyPhoneSuper = Utils.findRequiredViewAsType(source, R.id.iv_buy_phone_super, "field 'ivBuyPhoneSuper'", ImageView.class);
        target.ivBuyPhoneNormal = Utils.findRequiredViewAsType(source, R.id.iv_buy_phone_normal, "field 'ivBuyPhoneNormal'", ImageView.class);
        target.oct = Utils.findRequiredViewAsType(source, R.id.oct, "field 'oct'", OemCommonTitleBar.class);
        // llSuper is both a field and a click target, so one lookup serves both and the error text
        // names both uses.
        view = Utils.findRequiredView(source, R.id.ll_buy_phone_super, "field 'llSuper' and method 'onClick'");
        target.llSuper = view;
        viewSuper = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_buy_phone_normal, "field 'llNormal' and method 'onClick'");
        target.llNormal = view;
        viewNormal = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.multiStateView, "field 'multiStateView' and method 'onClick'");
        // findRequiredView returns a plain View, so castView checks it is a MultiStateView before
        // it is stored in the typed field.
        target.multiStateView = Utils.castView(view, R.id.multiStateView, "field 'multiStateView'", MultiStateView.class);
        viewMultiState = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The no-argument overload is called; the activity itself checks the current state
                // to decide whether the click does anything.
                target.onClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        BuyPhoneActivity target = this.target;
        // A null target means unbind already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvBuyPhoneNormal = null;
        target.tvBuyPhoneSuper = null;
        target.viewpage = null;
        target.ivTabBg = null;
        target.ivBuyPhoneSuper = null;
        target.ivBuyPhoneNormal = null;
        target.oct = null;
        target.llSuper = null;
        target.llNormal = null;
        target.multiStateView = null;

        // Detaching the listeners stops these views from keeping the activity reachable through
        // the anonymous listener classes.
        viewSuper.setOnClickListener(null);
        viewSuper = null;
        viewNormal.setOnClickListener(null);
        viewNormal = null;
        viewMultiState.setOnClickListener(null);
        viewMultiState = null;
    }
}
