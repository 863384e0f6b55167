// Stand-in for the unserved FlowLayout library: the adapter that gives TagFlowLayout one view per
// item and the positions to show as selected.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

public abstract class TagAdapter<T> {
    private final T[] mDatas;
    final Set<Integer> mPreselected = new HashSet<>();
    TagFlowLayout mLayout;

    public TagAdapter(T[] datas) {
        mDatas = datas;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void setSelectedList(int... poses) {
        mPreselected.clear();
        for (int pos : poses) {
            mPreselected.add(pos);
        }
        if (mLayout != null) {
            mLayout.setSelection(mPreselected);
        }
    }

    int getCount() {
        return mDatas == null ? 0 : mDatas.length;
    }

    T getItem(int position) {
        return mDatas[position];
    }
}
