// Stand-in for the unserved SmartRefreshLayout library: only the members this app calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * Pull-to-refresh around one content child, built on the support library's SwipeRefreshLayout:
 * a pull calls the OnRefreshListener and the state stays Refreshing until finishRefresh().
 */
public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    private static DefaultRefreshHeaderCreator defaultHeaderCreator;

    private RefreshState state = RefreshState.None;
    private RefreshHeader refreshHeader;
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener listener;

    /** The creator runs for each layout made afterwards; it may set the layout's colours. */
    public static void setDefaultRefreshHeaderCreator(@NonNull DefaultRefreshHeaderCreator creator) {
        defaultHeaderCreator = creator;
    }

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (defaultHeaderCreator != null) {
            refreshHeader = defaultHeaderCreator.createRefreshHeader(context, this);
        }
    }

    public SmartRefreshLayout setOnRefreshListener(final com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        this.listener = listener;
        super.setOnRefreshListener(listener == null ? null : new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                checkRefreshStarted();
            }
        });
        return this;
    }

    /**
     * A pull released far enough turns the spinner on; the listener is called then, without
     * waiting for the spinner's animation to end (as SwipeRefreshLayout would), and only once.
     */
    private void checkRefreshStarted() {
        if (isRefreshing() && state == RefreshState.None) {
            state = RefreshState.Refreshing;
            if (listener != null) {
                listener.onRefresh(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        checkRefreshStarted();
        return handled;
    }

    @Override
    public void onStopNestedScroll(View target) {
        super.onStopNestedScroll(target);
        checkRefreshStarted();
    }

    /** Finishes the refresh: the spinner goes away and the state returns to None. */
    public SmartRefreshLayout finishRefresh() {
        setRefreshing(false);
        state = RefreshState.None;
        return this;
    }

    public RefreshState getState() {
        return state;
    }

    @Override
    public RefreshLayout setPrimaryColorsId(@ColorRes int... primaryColorIds) {
        setColorSchemeResources(primaryColorIds);
        return this;
    }
}
