// Stand-in for the unserved FlowLayout library: a FlowLayout whose children come from a TagAdapter.
// A tap on a tag calls OnTagClickListener, then makes that tag the single selected one (setSelected,
// and setChecked when the view is Checkable) and reports the selection to OnSelectListener.
// Taps are caught by this layout, so a child's clickable flag does not block them.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    private TagAdapter mAdapter;
    private OnTagClickListener mOnTagClickListener;
    private OnSelectListener mOnSelectListener;
    private final Set<Integer> mSelected = new HashSet<>();
    private int mDownChild = -1;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        mAdapter = adapter;
        adapter.mLayout = this;
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(this, i, adapter.getItem(i)));
        }
        setSelection(adapter.mPreselected);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
    }

    void setSelection(Set<Integer> positions) {
        mSelected.clear();
        mSelected.addAll(positions);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean on = mSelected.contains(i);
            child.setSelected(on);
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(on);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownChild = childAt((int) event.getX(), (int) event.getY());
            return true;
        }
        if (action == MotionEvent.ACTION_UP) {
            int pos = childAt((int) event.getX(), (int) event.getY());
            if (pos >= 0 && pos == mDownChild) {
                performTagClick(pos);
            }
            mDownChild = -1;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            mDownChild = -1;
        }
        return true;
    }

    private int childAt(int x, int y) {
        Rect r = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.getHitRect(r);
            if (child.getVisibility() == VISIBLE && r.contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    private void performTagClick(int position) {
        if (mOnTagClickListener != null) {
            mOnTagClickListener.onTagClick(getChildAt(position), position, this);
        }
        // Each tap leaves exactly the tapped tag selected, so tapping it again keeps it selected
        // and drops any others; the library's TagFlowLayout by default allows several selections
        // up to its max_select attribute and unselects a tag tapped while already selected.
        setSelection(Collections.singleton(position));
        if (mOnSelectListener != null) {
            mOnSelectListener.onSelected(new HashSet<>(mSelected));
        }
    }
}
