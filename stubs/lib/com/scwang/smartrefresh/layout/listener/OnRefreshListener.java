// Stand-in for the unserved SmartRefreshLayout library: only the members this app calls.
package com.scwang.smartrefresh.layout.listener;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Called when the user pulls to refresh. */
public interface OnRefreshListener {
    default void onRefresh(@NonNull RefreshLayout refreshLayout) {
    }
}
