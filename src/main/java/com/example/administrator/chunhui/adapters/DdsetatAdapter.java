package com.example.administrator.chunhui.adapters;

import android.content.Context;

import java.util.List;

/**
 * Order-state choices in the state popup. A plain string list in itemcity rows is what
 * ShouruAdapter already draws, so this is that adapter under the order screen's name.
 */
public class DdsetatAdapter extends ShouruAdapter {
    public DdsetatAdapter(Context context, List<String> liststring) {
        super(context, liststring);
    }
}
