// Stand-in for the unserved SmartRefreshLayout library: only the members this app calls.
package com.scwang.smartrefresh.layout.api;

/** The header a DefaultRefreshHeaderCreator hands to a refresh layout. */
public interface RefreshHeader {
}
