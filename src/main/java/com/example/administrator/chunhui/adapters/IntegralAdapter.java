/*
 * RecyclerView adapter that draws one row per ShopIntegralBean, showing the product image, name
 * and ordinary money. The list is stored by reference and read on every bind and count. Changes
 * the caller makes to it only appear once the adapter is notified.
 */
package com.example.administrator.chunhui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.beans.ShopIntegralBean;

import java.util.List;

public class IntegralAdapter extends RecyclerView.Adapter<IntegralAdapter.ViewHolder> {
    /**
     * This is used only as Glide's context when loading row images.
     */
    private Context mContext;
    private List<ShopIntegralBean> list_integral;

    public IntegralAdapter(List<ShopIntegralBean> list_integral,Context context) {
        this.list_integral = list_integral;
        mContext=context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed with attachToRoot false, so the row gets layout params from the
        // RecyclerView while the RecyclerView still does the attaching.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_integral, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Glide shows the noimage mipmap until the product image loads, and while a recycled row
        // waits for a new one.
        Glide.with(mContext).load(list_integral.get(position).getProImg())
                .apply(new RequestOptions().placeholder(R.mipmap.noimage))
                .into(holder.img_shoppic);
        holder.tv_title.setText(list_integral.get(position).getProName());
        holder.tv_num.setText(list_integral.get(position).getOrdinaryMoney());

    }

    @Override
    public int getItemCount() {
        // The size comes straight from the shared list, so a null list fails here rather than
        // showing zero rows.
        return list_integral.size();
    }

    /**
     * The ViewHolder looks up the three child views once per inflated row, so binding does no
     * findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img_shoppic;
        private TextView tv_title;
        private TextView tv_num;
        public View view;


        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            img_shoppic=view.findViewById(R.id.img_shoppic);
            tv_title=view.findViewById(R.id.tv_title);
            tv_num=view.findViewById(R.id.tv_num);
        }

    }
}
