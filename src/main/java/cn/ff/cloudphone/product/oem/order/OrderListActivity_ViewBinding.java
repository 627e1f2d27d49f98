/*
 * Looks up the activity's three views by id, assigns them to its fields, and clears those fields
 * again on unbind.
 */
package cn.ff.cloudphone.product.oem.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ff.cloudphone.R;

import com.kennyc.view.MultiStateView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class OrderListActivity_ViewBinding implements Unbinder {
	private OrderListActivity target;

	@UiThread
	public OrderListActivity_ViewBinding(OrderListActivity target) {
		// Uses the window's decor view as the root for the id lookups.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public OrderListActivity_ViewBinding(OrderListActivity target, View source) {
		this.target = target;

		// Throws if a view is missing or has another type; the quoted field name goes into that
		// error message.
		target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rl_order_list, "field 'recyclerView'", RecyclerView.class);
		target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipelayout_order_list, "field 'swipeLayout'", SmartRefreshLayout.class);
		target.multiStateView = Utils.findRequiredViewAsType(source, R.id.multiStateView, "field 'multiStateView'", MultiStateView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		OrderListActivity target = this.target;
		// A second unbind fails instead of passing silently.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Nulling the fields drops the activity's references to its views after unbind.
		target.recyclerView = null;
		target.swipeLayout = null;
		target.multiStateView = null;
	}
}
