// Stand-in for the unserved SmoothRefreshLayout library: the support SwipeRefreshLayout with the
// calls the app makes. A pull that starts the spinner calls OnRefreshListener.onRefreshBegin(false)
// once, as soon as the pull ends (not when the spinner's animation ends); refreshComplete() hides
// the spinner. The header view is accepted and not used (the platform spinner is shown instead).
package me.dkzwm.widget.srl;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SmoothRefreshLayout extends SwipeRefreshLayout {
    private OnRefreshListener listener;

    public interface OnRefreshListener {
        void onRefreshBegin(boolean isRefresh);
    }

    public SmoothRefreshLayout(Context context) {
        super(context);
    }

    public SmoothRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeaderView(View header) {
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean wasRefreshing = isRefreshing();
        boolean handled = super.onTouchEvent(ev);
        pulled(wasRefreshing);
        return handled;
    }

    @Override
    public void onStopNestedScroll(View target) {
        boolean wasRefreshing = isRefreshing();
        super.onStopNestedScroll(target);
        pulled(wasRefreshing);
    }

    /** A pull (by touch or by a nested scroll) that turned the spinner on begins a refresh. */
    private void pulled(boolean wasRefreshing) {
        if (!wasRefreshing && isRefreshing() && listener != null) {
            listener.onRefreshBegin(false);
        }
    }

    public void refreshComplete() {
        setRefreshing(false);
    }
}
