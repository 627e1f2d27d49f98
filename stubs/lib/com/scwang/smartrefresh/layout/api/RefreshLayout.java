// Stand-in for the unserved SmartRefreshLayout library: only the members this app calls.
package com.scwang.smartrefresh.layout.api;

import android.support.annotation.ColorRes;

/** The refresh layout as its listeners and header creator see it. */
public interface RefreshLayout {
    /** Sets the theme (spinner) colours from colour resources. */
    RefreshLayout setPrimaryColorsId(@ColorRes int... primaryColorIds);
}
