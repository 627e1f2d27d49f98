/*
 * Connects BuyPhoneFragment's @BindView fields and its @OnClick handler to a given view tree. The
 * constructor looks up each id in source, checks the view's type, stores it in the fragment field
 * and sends clicks from six views to target.onClick. Views with no field of their own, iv_add and
 * iv_less, keep only a listener. unbind reverses all of this and may run only once.
 */
package cn.ff.cloudphone.product.oem.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ff.cloudphone.R;

public class BuyPhoneFragment_ViewBinding implements Unbinder {
  private BuyPhoneFragment target;

  private View viewBuyPhoneTip;

  private View viewBuyPhoneArrow;

  private View viewBuyPhonePrivilege;

  private View viewBuyPhonePay;

  private View viewAdd;

  private View viewLess;

  @UiThread
  public BuyPhoneFragment_ViewBinding(final BuyPhoneFragment target, View source) {
    this.target = target;

    View view;
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_buy_phone_tip, "field 'tvBuyPhoneTip' and method 'onClick'");
    target.tvBuyPhoneTip = Utils.castView(view, R.id.tv_buy_phone_tip, "field 'tvBuyPhoneTip'", TextView.class);
    viewBuyPhoneTip = view;
    // DebouncingOnClickListener drops rapid repeated clicks, so double taps on pay or the number
    // buttons are not handled twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvBuyPhoneTipExpand = Utils.findRequiredViewAsType(source, R.id.tv_buy_phone_tip_expand, "field 'tvBuyPhoneTipExpand'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_buy_phone_arrow, "field 'ivBuyPhoneArrow' and method 'onClick'");
    target.ivBuyPhoneArrow = Utils.castView(view, R.id.iv_buy_phone_arrow, "field 'ivBuyPhoneArrow'", ImageView.class);
    viewBuyPhoneArrow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.clBuyPhone = Utils.findRequiredViewAsType(source, R.id.cl_buy_phone, "field 'clBuyPhone'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_buy_phone_privilege, "field 'tvBuyPhonePrivilege' and method 'onClick'");
    target.tvBuyPhonePrivilege = Utils.castView(view, R.id.tv_buy_phone_privilege, "field 'tvBuyPhonePrivilege'", TextView.class);
    viewBuyPhonePrivilege = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivPrivilege1 = Utils.findRequiredViewAsType(source, R.id.iv_privilege1, "field 'ivPrivilege1'", ImageView.class);
    target.ivPrivilege2 = Utils.findRequiredViewAsType(source, R.id.iv_privilege2, "field 'ivPrivilege2'", ImageView.class);
    target.ivPrivilege3 = Utils.findRequiredViewAsType(source, R.id.iv_privilege3, "field 'ivPrivilege3'", ImageView.class);
    target.tvNumber = Utils.findRequiredViewAsType(source, R.id.tv_number, "field 'tvNumber'", EditText.class);
    target.tvPrivilege1 = Utils.findRequiredViewAsType(source, R.id.tv_privilege1, "field 'tvPrivilege1'", TextView.class);
    target.tvPrivilege2 = Utils.findRequiredViewAsType(source, R.id.tv_privilege2, "field 'tvPrivilege2'", TextView.class);
    target.tvPrivilege3 = Utils.findRequiredViewAsType(source, R.id.tv_privilege3, "field 'tvPrivilege3'", TextView.class);
    target.etBuyPhoneNick = Utils.findRequiredViewAsType(source, R.id.et_buy_phone_nick, "field 'etBuyPhoneNick'", EditText.class);
    // Bound as a plain View, because the fragment declares clBuyPhonePay as View and only changes
    // its visibility and reads its id.
    view = Utils.findRequiredView(source, R.id.cl_buy_phone_pay, "field 'clBuyPhonePay' and method 'onClick'");
    target.clBuyPhonePay = view;
    viewBuyPhonePay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvBuyPhonePay = Utils.findRequiredViewAsType(source, R.id.tv_buy_phone_pay, "field 'tvBuyPhonePay'", TextView.class);
    target.llProductContent = Utils.findRequiredViewAsType(source, R.id.ll_product_content, "field 'llProductContent'", LinearLayout.class);
    // Bound only for its click, since the fragment keeps no field for iv_add; viewAdd holds it so
    // that unbind can detach the listener.
    view = Utils.findRequiredView(source, R.id.iv_add, "method 'onClick'");
    viewAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_less, "method 'onClick'");
    viewLess = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BuyPhoneFragment target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerview = null;
    target.tvBuyPhoneTip = null;
    target.tvBuyPhoneTipExpand = null;
    target.ivBuyPhoneArrow = null;
    target.clBuyPhone = null;
    target.tvBuyPhonePrivilege = null;
    target.ivPrivilege1 = null;
    target.ivPrivilege2 = null;
    target.ivPrivilege3 = null;
    target.tvNumber = null;
    target.tvPrivilege1 = null;
    target.tvPrivilege2 = null;
    target.tvPrivilege3 = null;
    target.etBuyPhoneNick = null;
    target.clBuyPhonePay = null;
    target.tvBuyPhonePay = null;
    target.llProductContent = null;

    // Listeners are removed from the saved views, so the views no longer hold references back to
    // the fragment.
    viewBuyPhoneTip.setOnClickListener(null);
    viewBuyPhoneTip = null;
    viewBuyPhoneArrow.setOnClickListener(null);
    viewBuyPhoneArrow = null;
    viewBuyPhonePrivilege.setOnClickListener(null);
    viewBuyPhonePrivilege = null;
    viewBuyPhonePay.setOnClickListener(null);
    viewBuyPhonePay = null;
    viewAdd.setOnClickListener(null);
    viewAdd = null;
    viewLess.setOnClickListener(null);
    viewLess = null;
  }
}
