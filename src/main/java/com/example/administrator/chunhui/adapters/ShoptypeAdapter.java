/*
 * Drives a category sidebar in which each ShouyeanniuBean becomes a row showing its name, and the
 * row whose index is held in positionrefresh is styled as selected. The host calls
 * setrefretypeposition when a category is picked. On redraw, getView shows the indicator view with
 * green text on white for that row. It hides the indicator and uses blanktitle text on a dise
 * background for the rest.
 */
package com.example.administrator.chunhui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.beans.ShouyeanniuBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class ShoptypeAdapter  extends BaseAdapter {
    private Context context;
    private List<ShouyeanniuBean> shouyegridAdapterList;
    private ImageLoader loader;
    /**
     * Starts at 0, so the first category appears selected before any pick is made.
     */
    private int positionrefresh=0;
    public ShoptypeAdapter(Context context,List<ShouyeanniuBean> shouyegridAdapterList) {
        this.shouyegridAdapterList = shouyegridAdapterList;
        this.context=context;
        loader=ImageLoader.getInstance();
        loader.init(ImageLoaderConfiguration.createDefault(context));
    }

    @Override
    public int getCount() {
        return shouyegridAdapterList.size();
    }

    @Override
    public Object getItem(int i) {
        return shouyegridAdapterList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    /**
     * Redraws all rows so the old selection loses its styling. An index outside the list leaves no
     * row selected.
     */
    public void setrefretypeposition(int position){
        this.positionrefresh=position;
        notifyDataSetChanged();
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view= View.inflate(context, R.layout.item_shoptype, null);
            ViewHolder holder = new ViewHolder(view);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        // Each branch sets visibility, text colour and background, since a recycled row may arrive
        // styled for another position.
        if (i==positionrefresh){
            holder.itemview.setVisibility(View.VISIBLE);
            holder.tvtype.setTextColor(context.getResources().getColor(R.color.gree));
            holder.llitemtype.setBackgroundColor(context.getResources().getColor(R.color.white));
        }else {
            holder.itemview.setVisibility(View.GONE);
            holder.tvtype.setTextColor(context.getResources().getColor(R.color.blanktitle));
            holder.llitemtype.setBackgroundColor(context.getResources().getColor(R.color.dise));
        }
        holder.tvtype.setText(shouyegridAdapterList.get(i).getProName());

        return view;
    }
    public static class ViewHolder {
        public View rootView;

        public LinearLayout llitemtype;

        public TextView tvtype;

        public View itemview;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.itemview = rootView.findViewById(R.id.itemview);
            this.tvtype= (TextView) rootView.findViewById(R.id.tvtype);
            this.llitemtype= (LinearLayout) rootView.findViewById(R.id.llitemtype);
            rootView.setTag(this);
        }
    }
}
