/*
 * Shows a list of strings as single text rows, reusing the itemcity layout and its tvcityname
 * field, as ProvinceAdapter does. Views are recycled through a ViewHolder kept in the row's tag.
 */
package com.example.administrator.chunhui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.chunhui.R;

import java.util.List;

public class ShouruAdapter  extends BaseAdapter{
    private Context context;
    private List<String> liststring;
    public ShouruAdapter(Context context,List<String> liststring) {
        this.liststring = liststring;
        this.context=context;
    }@Override
    public int getCount() {
        return liststring.size();
    }

    @Override
    public Object getItem(int i) {
        return liststring.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view=View.inflate(context, R.layout.itemcity, null);
            // Kept only through the tag set in its constructor, which is read back on the next
            // line.
            ViewHolder holder = new ViewHolder(view);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        // toString on a String returns the same text. A null entry throws here.
        holder.tvcityname.setText(liststring.get(i).toString());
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
