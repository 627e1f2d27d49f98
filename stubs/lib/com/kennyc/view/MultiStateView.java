// Stand-in for the unserved MultiStateView library: only the members this app calls.
package com.kennyc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.ff.cloudphone.R;

/**
 * Shows one view per state: the XML child is the content; the loading, empty and error views come
 * from the layouts named by app:msv_loadingView / msv_emptyView / msv_errorView (see
 * res/values/stubs.xml) or from setViewForState. Only the current state's view is visible.
 */
public class MultiStateView extends FrameLayout {
    public static final int VIEW_STATE_CONTENT = 0;
    public static final int VIEW_STATE_ERROR = 1;
    public static final int VIEW_STATE_EMPTY = 2;
    public static final int VIEW_STATE_LOADING = 3;

    private final SparseArray<View> views = new SparseArray<>();
    private int viewState;

    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiStateView);
        viewState = a.getInt(R.styleable.MultiStateView_msv_viewState, VIEW_STATE_CONTENT);
        inflateStateView(a.getResourceId(R.styleable.MultiStateView_msv_loadingView, 0), VIEW_STATE_LOADING);
        inflateStateView(a.getResourceId(R.styleable.MultiStateView_msv_emptyView, 0), VIEW_STATE_EMPTY);
        inflateStateView(a.getResourceId(R.styleable.MultiStateView_msv_errorView, 0), VIEW_STATE_ERROR);
        a.recycle();
    }

    private void inflateStateView(int layoutRes, int state) {
        if (layoutRes != 0) {
            setViewForState(LayoutInflater.from(getContext()).inflate(layoutRes, this, false), state);
        }
    }

    /** A child that is not a state view (the XML child) becomes the content view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (views.indexOfValue(child) < 0) {
            views.put(VIEW_STATE_CONTENT, child);
        }
        super.addView(child, index, params);
        showCurrentState();
    }

    /** Puts view in place of the old view of that state. */
    public void setViewForState(View view, int state) {
        View old = views.get(state);
        if (old != null) {
            removeView(old);
        }
        views.put(state, view);
        addView(view);
    }

    @Nullable
    public View getView(int state) {
        return views.get(state);
    }

    public int getViewState() {
        return viewState;
    }

    public void setViewState(int state) {
        viewState = state;
        showCurrentState();
    }

    private void showCurrentState() {
        for (int i = 0; i < views.size(); i++) {
            views.valueAt(i).setVisibility(views.keyAt(i) == viewState ? View.VISIBLE : View.GONE);
        }
    }
}
