package com.example.administrator.chunhui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.chunhui.R;

import java.util.List;

/**
 * Search history: one row per entry, shown as its toString() text in the itemcity row layout.
 */
public class SysearchAdapter extends BaseAdapter {
    private Context context;
    private List list;

    public SysearchAdapter(Context context, List list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Keeps the given list as the new data and redraws the rows.
     */
    public void refreshable(List list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(context, R.layout.itemcity, null);
            ViewHolder holder = new ViewHolder(view);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.tvcityname.setText(list.get(i).toString());
        return view;
    }

    public static class ViewHolder {
        public View rootView;

        public TextView tvcityname;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.tvcityname = (TextView) rootView.findViewById(R.id.tvcityname);
            rootView.setTag(this);
        }
    }
}
