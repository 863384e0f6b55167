/*
 * ListView adapter that shows delivery addresses in the item_minedizhipop_list layout. Each row
 * has the recipient's name and phone, and an address joined from province, city, area and street
 * detail. It has no callback and exposes no per-row icons, so each row only displays data.
 */
package com.example.administrator.chunhui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.beans.MinedizhiBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class Minedizhi_popAdapter extends BaseAdapter {
    private Context context;
    private List<MinedizhiBean> minedizhiBeanList;
    private ImageLoader loader;

    public Minedizhi_popAdapter(Context context, List<MinedizhiBean> minedizhiBeanList) {
        this.minedizhiBeanList = minedizhiBeanList;
        this.context = context;
        loader = ImageLoader.getInstance();
        // The shared ImageLoader singleton is initialised again with a default configuration built
        // from the given context.
        loader.init(ImageLoaderConfiguration.createDefault(context));
    }


    @Override
    public int getCount() {
        return minedizhiBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return minedizhiBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row creates a ViewHolder that tags itself on the view; a recycled convertView gets
        // the holder back from its tag.
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.item_minedizhipop_list, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String userName = minedizhiBeanList.get(position).getUserName();
        String userPhone = minedizhiBeanList.get(position).getUserPhone();
        String provinceName = minedizhiBeanList.get(position).getProvinceName();
        String cityName = minedizhiBeanList.get(position).getCityName();
        String areaName = minedizhiBeanList.get(position).getAreaName();
        String userAdder = minedizhiBeanList.get(position).getUserAdder();

        // The name and phone are padded apart with spaces inside a single string.
        holder.tvnamephone.setText("收货人: " + userName + "        " + userPhone);
        // Province, city, area and detail are concatenated with no separators, and any null part
        // shows as "null".
        holder.tvaddress.setText("收货地址: " + provinceName + cityName + areaName + userAdder);



        return convertView;
    }




    /**
     * Holds only the two text views, and stores itself as the row's tag so getView can reuse it.
     */
    public static class ViewHolder {
        public View rootView;
        public TextView tvnamephone;
        public TextView tvaddress;
        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.tvnamephone = (TextView) rootView.findViewById(R.id.tvnamephone);
            this.tvaddress = (TextView) rootView.findViewById(R.id.tvaddress);
            rootView.setTag(this);
        }


    }

}
