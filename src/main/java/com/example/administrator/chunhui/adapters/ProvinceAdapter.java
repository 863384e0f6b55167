/*
 * Lists ProvinceBean entries as single text rows, using each bean's getTxtarea value, and reuses
 * row views through a ViewHolder kept in the view tag.
 */
package com.example.administrator.chunhui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.beans.ProvinceBean;

import java.util.List;

public class ProvinceAdapter  extends BaseAdapter {
    private Context context;
    private List<ProvinceBean> provinceBeanList;

    public ProvinceAdapter(Context context, List<ProvinceBean> provinceBeanList) {
        this.provinceBeanList = provinceBeanList;
        this.context=context;
    }
    @Override
    public int getCount() {
        return provinceBeanList.size();
    }

    @Override
    public Object getItem(int i) {
        return provinceBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change whenever the list is reordered or
        // replaced.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view=View.inflate(context, R.layout.itemcity, null);
            // Kept only through the tag its constructor sets on the row, which is read back on the
            // next line.
            ViewHolder holder = new ViewHolder(view);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.tvcityname.setText(provinceBeanList.get(i).getTxtarea());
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
