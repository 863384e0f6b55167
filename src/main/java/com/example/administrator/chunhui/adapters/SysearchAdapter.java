package com.example.administrator.chunhui.adapters;

import android.content.Context;

import java.util.List;

/**
 * Search history: plain strings in itemcity rows, which ShouruAdapter already draws. The screen adds
 * to and clears the same list it handed over, so a refresh only redraws the rows.
 */
public class SysearchAdapter extends ShouruAdapter {
    public SysearchAdapter(Context context, List<String> list) {
        super(context, list);
    }

    public void refreshable(List<String> list) {
        notifyDataSetChanged();
    }
}
