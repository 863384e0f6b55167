/*
 * ListView adapter for delivery addresses. Each row shows the recipient's name and phone, and an
 * address joined from province, city, area and street detail. On every getView it passes the row
 * position with the edit and delete icons to OnClickeditandelete, so the owner can attach click
 * handlers. That listener must be set before the list is shown.
 */
package com.example.administrator.chunhui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.beans.MinedizhiBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

//收货地址
public class MinedizhiAdapter extends BaseAdapter {
    private Context context;
    private List<MinedizhiBean> minedizhiBeanList;
    private ImageLoader loader;

    public MinedizhiAdapter(Context context, List<MinedizhiBean> minedizhiBeanList) {
        this.minedizhiBeanList = minedizhiBeanList;
        this.context = context;
        loader = ImageLoader.getInstance();
        // The shared ImageLoader singleton is initialised again with a default configuration built
        // from this context.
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
        // A new row creates a ViewHolder, which tags itself on the view; a recycled row reads the
        // holder back from that tag.
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.item_minedizhi_list, null);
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

        // The name and phone are separated by a run of spaces rather than by a layout, so long
        // names push the phone number along.
        holder.tvnamephone.setText("收货人: " + userName + "        " + userPhone);
        // The parts are joined with no separator, and a null part is printed as the text "null" by
        // string concatenation.
        holder.tvaddress.setText("收货地址: " + provinceName + cityName + areaName + userAdder);
        // Handlers are attached again with the current position each time a row is bound, so a
        // recycled row's icons act on the address now shown. A missing listener throws
        // NullPointerException.
        onClickeditandelete.editandelete(position,holder.ivbianji,holder.ivdelete);

        return convertView;
    }


    public void setOnClickeditandelete(OnClickeditandelete onClickeditandelete) {
        this.onClickeditandelete = onClickeditandelete;
    }

    public interface OnClickeditandelete {
        void editandelete(int i,ImageView ivbianji,ImageView ivdelete);
    }

    /**
     * Null until setOnClickeditandelete is called.
     */
    private OnClickeditandelete onClickeditandelete;


    /**
     * Caches the two text views and the edit and delete icons, and stores itself as the row tag
     * for reuse.
     */
    public static class ViewHolder {
        public View rootView;
        public TextView tvnamephone;
        public TextView tvaddress;
        public ImageView ivbianji;
        public ImageView ivdelete;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.tvnamephone = (TextView) rootView.findViewById(R.id.tvnamephone);
            this.tvaddress = (TextView) rootView.findViewById(R.id.tvaddress);
            this.ivbianji = (ImageView) rootView.findViewById(R.id.ivbianji);
            this.ivdelete = (ImageView) rootView.findViewById(R.id.ivdelete);
            rootView.setTag(this);
        }


    }

}
