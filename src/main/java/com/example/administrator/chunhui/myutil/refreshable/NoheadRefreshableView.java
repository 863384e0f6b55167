package com.example.administrator.chunhui.myutil.refreshable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Vertical container for a ListView child, without header or footer views. Pulling down while the
 * list is at its top calls onRefresh. A scroll that stops on the last item calls onLoad once until
 * finishOnloading, and not while a refresh runs (until finishRefreshing). After noInfor no load is
 * called until the next refresh or until the list gets a new adapter; a refresh also clears a
 * pending load. Both callbacks run on the UI thread.
 */
public class NoheadRefreshableView extends LinearLayout {
    private PullToRefreshListener refreshListener;
    private OnLoadListener loadListener;
    private ListView listView;
    private boolean refreshing;
    private boolean loading;
    /** The adapter whose list has no more pages, or null. */
    private ListAdapter ended;
    private float downY = -1;

    public NoheadRefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ListView) {
                listView = (ListView) getChildAt(i);
                break;
            }
        }
        if (listView == null) {
            return;
        }
        listView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = atTop() ? event.getY() : -1;
                        break;
                    case MotionEvent.ACTION_UP:
                        float pull = 60 * getResources().getDisplayMetrics().density;
                        if (downY >= 0 && atTop() && event.getY() - downY > pull
                                && refreshListener != null) {
                            refreshing = true;
                            ended = null;
                            loading = false;
                            refreshListener.onRefresh();
                        }
                        downY = -1;
                        break;
                }
                return false;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
                        && view.getLastVisiblePosition() == view.getCount() - 1
                        && !loading && view.getAdapter() != ended && !refreshing && loadListener != null) {
                    loading = true;
                    loadListener.onLoad(null, null);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private boolean atTop() {
        return listView.getFirstVisiblePosition() == 0
                && (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= listView.getPaddingTop());
    }

    /** id only names the caller's list; it is not used. */
    public void setOnRefreshListener(PullToRefreshListener listener, int id) {
        refreshListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }

    public void finishRefreshing() {
        refreshing = false;
    }

    public void finishOnloading() {
        loading = false;
    }

    /** No more pages: loading stops until the next refresh or a new adapter. */
    public void noInfor() {
        ended = listView.getAdapter();
    }

    public interface PullToRefreshListener {
        void onRefresh();
    }

    /** Both arguments are null, since this view has no footer. */
    public interface OnLoadListener {
        void onLoad(TextView textView, View view);
    }
}
