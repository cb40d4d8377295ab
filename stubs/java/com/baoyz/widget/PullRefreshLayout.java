/*
 * Stands in for com.baoyz.widget.PullRefreshLayout (library com.baoyz.pullrefreshlayout), which no
 * registry here serves: a small working pull-to-refresh. It holds one child; a finger dragging
 * down from the child's top by more than 64dp and lifted calls the listener. setRefreshing only
 * keeps the state and never calls the listener.
 */
package com.baoyz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PullRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float startY;

    public PullRefreshLayout(Context context) {
        super(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing && isEnabled() && getChildCount() > 0 && !getChildAt(0).canScrollVertically(-1)
                        && event.getY() - startY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) dragging = true;
                break;
            default:
                dragging = false;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) startY = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_UP && dragging
                && event.getY() - startY > 64 * getResources().getDisplayMetrics().density) {
            refreshing = true;
            if (listener != null) listener.onRefresh();
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) dragging = false;
        return true;
    }
}
