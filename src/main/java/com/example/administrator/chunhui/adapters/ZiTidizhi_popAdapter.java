/*
 * Backs the pickup-store popup list, one row per ZiTidizhiBean from the caller's list. getView
 * inflates an itemcity row only when none is recycled. It then reads back the ViewHolder that the
 * holder's constructor tagged onto the row and writes the store name into it.
 */
package com.example.administrator.chunhui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.beans.ZiTidizhiBean;

import java.util.List;

/**
 * Pickup stores in the pickup popup: each row shows the store's ClassName, using the itemcity row
 * layout. Rows only display; the caller handles the tap.
 */
public class ZiTidizhi_popAdapter extends BaseAdapter {
    private Context context;
    private List<ZiTidizhiBean> zitiBeanList;

    public ZiTidizhi_popAdapter(Context context, List<ZiTidizhiBean> zitiBeanList) {
        this.zitiBeanList = zitiBeanList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return zitiBeanList.size();
    }

    @Override
    public Object getItem(int i) {
        return zitiBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Position is the id; there are no stable ids.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(context, R.layout.itemcity, null);
            ViewHolder holder = new ViewHolder(view);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        // Only ClassName is shown; the bean's other fields play no part in the row.
        holder.tvcityname.setText(zitiBeanList.get(i).getClassName());
        return view;
    }

    public static class ViewHolder {
        public View rootView;

        public TextView tvcityname;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.tvcityname = (TextView) rootView.findViewById(R.id.tvcityname);
            // getView relies on this tag to recover the holder for recycled rows.
            rootView.setTag(this);
        }
    }
}
