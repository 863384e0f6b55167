/*
 * Feeds a list of saved delivery addresses into a ListView, one row per MinedizhiBean showing the
 * consignee with phone and the joined address. The host calls selposition with a row index to mark
 * one row. That index is kept in lastposi, and on each redraw getView paints that row light gray
 * and every other row white. Rows reuse recycled views through ViewHolder, which tags itself onto
 * the inflated row so getView can fetch it back.
 */
package com.example.administrator.chunhui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.beans.MinedizhiBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class MyIntegral_dizhi_popAdapter  extends BaseAdapter{
    private Context context;
    private List<MinedizhiBean> minedizhiBeanList;
    private ImageLoader loader;
    /**
     * -1 matches no position, so no row is highlighted until selposition is called.
     */
    private int lastposi=-1;
    public MyIntegral_dizhi_popAdapter(Context context, List<MinedizhiBean> minedizhiBeanList) {
        this.minedizhiBeanList = minedizhiBeanList;
        this.context=context;
        loader=ImageLoader.getInstance();
        loader.init(ImageLoaderConfiguration.createDefault(context));
    }
    /**
     * Stores the chosen index and redraws, so the old row turns white and the new one gray. -1 or
     * an out-of-range index clears the highlight.
     */
    public void selposition(int position){
        lastposi=position;
        this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return minedizhiBeanList.size();
    }

    @Override
    public Object getItem(int i) {
        return minedizhiBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view= View.inflate(context, R.layout.item_minedizhipop_list, null);
            // This holder is kept only through the tag its constructor sets on the new row. The
            // tag is read back just below for new and recycled rows alike.
            ViewHolder holder = new ViewHolder(view);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        String userName = minedizhiBeanList.get(i).getUserName();
        String userPhone = minedizhiBeanList.get(i).getUserPhone();
        String provinceName = minedizhiBeanList.get(i).getProvinceName();
        String cityName = minedizhiBeanList.get(i).getCityName();
        String areaName = minedizhiBeanList.get(i).getAreaName();
        String userAdder = minedizhiBeanList.get(i).getUserAdder();
        holder.tvnamephone.setText("收货人: "+userName+"        "+userPhone);
        // Region parts and the street are joined with no separator, e.g. P, C, A and S give PCAS.
        holder.tvaddress.setText("收货地址: "+provinceName+cityName+areaName+userAdder);
        // Both branches set a colour because a recycled row may still carry the highlight of the
        // position it showed before.
        if (i==lastposi){
            holder.ll_main.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
        }else {
            holder.ll_main.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        return view;
    }
    public static class ViewHolder {
        public View rootView;

        public TextView tvnamephone;

        public TextView tvaddress;

        public LinearLayout ll_main;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.tvnamephone = (TextView) rootView.findViewById(R.id.tvnamephone);
            this.tvaddress = (TextView) rootView.findViewById(R.id.tvaddress);
            this.ll_main= (LinearLayout) rootView.findViewById(R.id.ll_main);
            rootView.setTag(this);
        }

    }
}
