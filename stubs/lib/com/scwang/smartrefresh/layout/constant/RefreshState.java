// Stand-in for the unserved SmartRefreshLayout library: only the members this app calls.
package com.scwang.smartrefresh.layout.constant;

/** None while idle, Refreshing from a pull until the refresh is finished. */
public enum RefreshState {
    None,
    Refreshing
}
