/*
 * Fills shopping cart rows from ShoplisBean entries with a rounded product image, name, function
 * text, price and quantity. It then passes each row's minus and plus buttons to an outside
 * listener. setOnClickshopcar must be called before the list draws, since getView invokes the
 * listener on every bind. The list reference is fixed at construction, as no setter replaces it.
 */
package com.example.administrator.chunhui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.beans.ShoplisBean;
import com.example.administrator.chunhui.myutil.ImageUtils;

import java.util.List;

public class ShopcarlistAdapter  extends BaseAdapter{
    private Context context;
    private List<ShoplisBean> shoplisBeanList;
    private OnClickshopcar onClickshopcar;
    public ShopcarlistAdapter(Context context, List<ShoplisBean> shoplisBeanList) {
        this.shoplisBeanList = shoplisBeanList;
        this.context=context;
    }
    @Override
    public int getCount() {
        return shoplisBeanList.size();
    }

    @Override
    public Object getItem(int i) {
        return shoplisBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view= View.inflate(context, R.layout.item_shopcarlist, null);
            ViewHolder holder = new ViewHolder(view);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        String proImg = shoplisBeanList.get(i).getProImg();
        ImageUtils.Imageround(context,holder.imagecar,proImg);
        holder.tvnamecar.setText(shoplisBeanList.get(i).getProName());
        holder.tvcontencar.setText(shoplisBeanList.get(i).getProFunction());
        // Price text follows a currency sign and a space, e.g. "8" shows as "¥ 8".
        holder.tvpricecar.setText("¥ "+shoplisBeanList.get(i).getProPric());
        holder.tvnum.setText(shoplisBeanList.get(i).getNum());
        // Runs on each bind with the position and both quantity buttons, so the listener can wire
        // minus and plus to this entry. Handlers it sets replace those left from the row's earlier
        // position.
        onClickshopcar.shopcarClick(i,holder.ivminus,holder.ivplus);
        return view;
    }
    public static class ViewHolder {
        public View rootView;

        public LinearLayout llitemtype;

        public ImageView imagecar;

        public TextView tvnamecar;

        public TextView tvcontencar;

        public TextView tvpricecar;

        public ImageView ivminus;

        public TextView tvnum;

        public ImageView ivplus;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.imagecar = (ImageView) rootView.findViewById(R.id.imagecar);
            this.tvnamecar = (TextView) rootView.findViewById(R.id.tvnamecar);
            this.tvcontencar = (TextView) rootView.findViewById(R.id.tvcontencar);
            this.tvpricecar = (TextView) rootView.findViewById(R.id.tvpricecar);
            this.ivminus = (ImageView) rootView.findViewById(R.id.ivminus);
            this.tvnum= (TextView) rootView.findViewById(R.id.tvnum);
            this.ivplus= (ImageView) rootView.findViewById(R.id.ivplus);
            this.llitemtype= (LinearLayout) rootView.findViewById(R.id.llitemtype);
            rootView.setTag(this);
        }
    }
    /**
     * Receives the bound position and that row's minus and plus ImageViews.
     */
    public interface OnClickshopcar {
        void shopcarClick(int postion, ImageView ivminus, ImageView ivplus);
    }

    public void setOnClickshopcar(OnClickshopcar onClickshopcar) {
        this.onClickshopcar = onClickshopcar;
    }
}
