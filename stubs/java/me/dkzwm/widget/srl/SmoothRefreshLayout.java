// Stand-in for the unserved SmoothRefreshLayout library: the support SwipeRefreshLayout with the
// calls the app makes. A pull calls OnRefreshListener.onRefreshBegin(false); refreshComplete() hides
// the spinner. The header view is accepted and not used (the platform spinner is shown instead).
package me.dkzwm.widget.srl;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

public class SmoothRefreshLayout extends SwipeRefreshLayout {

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

    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefreshBegin(false);
            }
        });
    }

    public void refreshComplete() {
        setRefreshing(false);
    }
}
