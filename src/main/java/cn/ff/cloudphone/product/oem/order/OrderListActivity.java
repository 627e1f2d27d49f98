/*
 * Shows the user's orders in a pull-to-refresh list inside a multi-state view. Once the app status
 * is ready it wires the list and refresh handlers, then loads. The first load, a pull and a tap on
 * the state view all run the same request. Each response either fills the adapter and shows
 * content, or clears it and shows the empty or error state.
 */
package cn.ff.cloudphone.product.oem.order;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.base.stat.StatisticsManager;
import cn.ff.cloudphone.base.uibase.BaseActivity;
import cn.ff.cloudphone.base.util.ObserverImpl;
import cn.ff.cloudphone.base.util.RxTransformer;
import cn.ff.cloudphone.product.oem.net.IOemPayClient;
import cn.ff.cloudphone.product.oem.net.OemRequester;

import com.kennyc.view.MultiStateView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

public class OrderListActivity extends BaseActivity {
    private OrderListAdapter adapter;
    @BindView(R.id.rl_order_list)
    RecyclerView recyclerView;
    @BindView(R.id.swipelayout_order_list)
    SmartRefreshLayout swipeLayout;
    @BindView(R.id.multiStateView)
    MultiStateView multiStateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        ButterKnife.bind(this);
    }

    @Override
    protected void onAppStatusReady() {
        // The adapter and refresh listener are set before the first load, so its result has an
        // adapter to fill and a layout to finish.
        setupRecyclerView();
        setupRefresh();
        refreshOrderList();
    }

    private void refreshOrderList() {
        loadOrderList();
    }

    private void setupRecyclerView() {
        // 初始化列表
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new OrderListAdapter(R.layout.adapter_order_list_item, null);
        recyclerView.setAdapter(adapter);

        // 2: 空数据状态
        View emptyView = multiStateView.getView(2);
        TextView emptyText = (TextView) emptyView.findViewById(R.id.tv_empty);
        emptyText.setText(R.string.app_order_empty);

        // Any tap on the multi-state view switches it to loading and retries, whatever state it
        // currently shows.
        multiStateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重置状态（3: 加载中）
                multiStateView.setViewState(3);
                // 发起网络请求
                loadOrderList();
            }
        });
    }

    private void setupRefresh() {
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadOrderList();
            }
        });
    }

    private void loadOrderList() {
        StatisticsManager.getInstance().onEvent("IOEMPAYCLIENT_GET_ORDER_LIST");
        // Every trigger sends the same fixed arguments, 1000 and 1, and no page position is
        // tracked between loads.
        OemRequester.getInstance().getPayClient().getOrderList(1000, 1)
                .compose(RxTransformer.applySchedulers())
                .subscribe(new ObserverImpl() {
                    @Override
                    public void onNext(Object o) {
                        // Results arrive as Object, so this cast relies on the client emitting
                        // GetOrderListReap.
                        IOemPayClient.GetOrderListReap reap = (IOemPayClient.GetOrderListReap) o;
                        handleOrderList(reap);
                    }

                    public void handleOrderList(IOemPayClient.GetOrderListReap reap) {
                        // A null orderList, null items or an empty list all count as no orders and
                        // select the empty state.
                        if (reap.orderList != null && reap.orderList.items != null && !reap.orderList.items.isEmpty()) {
                            StatisticsManager.getInstance().onEvent("IOEMPAYCLIENT_GET_ORDER_LIST_SUCCESS");
                            adapter.setNewData(reap.orderList.items);
                            // 0: 内容状态
                            multiStateView.setViewState(0);

                        } else {
                            StatisticsManager.getInstance().onEvent("IOEMPAYCLIENT_GET_ORDER_LIST_ERROR_BUSINESS");
                            // 2: 空数据状态
                            multiStateView.setViewState(2);
                            // Clearing the adapter keeps rows from an earlier load from staying
                            // behind the empty view.
                            adapter.setNewData((List<IOemPayClient.OrderInfo>) null);
                        }
                        // Runs on both branches, so a pull-to-refresh indicator stops whatever the
                        // outcome.
                        swipeLayout.finishRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A throwable leads to state 1 with the list cleared, while an empty
                        // response uses state 2.
                        StatisticsManager.getInstance().onEvent("IOEMPAYCLIENT_GET_ORDER_LIST_ERROR_THROWABLE");
                        // 1: 错误状态
                        multiStateView.setViewState(1);
                        adapter.setNewData((List<IOemPayClient.OrderInfo>) null);
                        swipeLayout.finishRefresh();
                    }

                    @Override
                    public void onRequestError(Throwable e) {
                        super.onRequestError(e);
                        // Installs a network-error layout as the view for state 1 before showing
                        // it, so later switches to state 1 also show this layout.
                        View errorView = LayoutInflater.from(OrderListActivity.this)
                                .inflate(R.layout.layout_network_error_view, null);
                        multiStateView.setViewForState(errorView, 1);
                        multiStateView.setViewState(1);
                    }
                });
    }
}
