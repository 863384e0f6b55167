/*
 * Binds product entries (image, name, function text and price) into shop rows and hands each row's
 * buy TextView to an outside listener. The host must call setOnClickshop before the list first
 * draws, because getView calls the listener for every row it binds. setrefreshop swaps in a new
 * list and redraws. Images go through ImageUtils.Imageloader into the row's ImageView.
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
import com.example.administrator.chunhui.beans.ShoplistBean;
import com.example.administrator.chunhui.myutil.ImageUtils;

import java.util.List;

public class ShopAdapter  extends BaseAdapter {
    private List<ShoplistBean> shoplistBeanList;
    private Context context;
    private OnClickshop onClickshop;

    public ShopAdapter(Context context,List<ShoplistBean> shoplistBeanList) {
        this.shoplistBeanList = shoplistBeanList;
        this.context=context;
    }

    @Override
    public int getCount() {
        return shoplistBeanList.size() ;
    }

    @Override
    public Object getItem(int i) {
        return shoplistBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    /**
     * Keeps the passed reference instead of copying it, so later changes to that list appear after
     * the next notifyDataSetChanged.
     */
    public void setrefreshop(List<ShoplistBean> shoplistBeanList) {
        this.shoplistBeanList = shoplistBeanList;
        this.notifyDataSetChanged();
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view= View.inflate(context, R.layout.item_shop, null);
            ViewHolder holder = new ViewHolder(view);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        String proName = shoplistBeanList.get(i).getProName();
        String proFunction = shoplistBeanList.get(i).getProFunction();
        String ordinaryMoney = shoplistBeanList.get(i).getOrdinaryMoney();
        String proImg = shoplistBeanList.get(i).getProImg();
        ImageUtils.Imageloader(context,holder.ivimage,proImg);
        holder.tvname.setText(proName);
        holder.tvconten.setText(proFunction);
        // The price string is shown as is after a currency sign, e.g. "12.50" becomes "¥ 12.50".
        holder.tvprice.setText("¥ "+ordinaryMoney);
        // Called on every bind, not on a tap, with the position and that row's buy TextView. A
        // listener can therefore attach a handler tied to this item, replacing whatever a recycled
        // row held for its earlier position.
        onClickshop.shopClick(i,holder.tvgoumia1);
        return view;
    }
    public static class ViewHolder {
        public View rootView;

        public LinearLayout llitemtype;

        public TextView tvname;

        public TextView tvconten;

        public TextView tvprice;

        public TextView tvgoumia1;

        public ImageView ivimage;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.tvname = (TextView) rootView.findViewById(R.id.tvname);
            this.tvconten = (TextView) rootView.findViewById(R.id.tvconten);
            this.tvprice = (TextView) rootView.findViewById(R.id.tvprice);
            this.tvgoumia1 = (TextView) rootView.findViewById(R.id.tvgoumia1);
            this.ivimage = (ImageView) rootView.findViewById(R.id.ivimage);
            this.llitemtype= (LinearLayout) rootView.findViewById(R.id.llitemtype);
            rootView.setTag(this);
        }

    }
    /**
     * Receives the bound position together with that row's buy TextView.
     */
    public interface OnClickshop {
       void shopClick(int postion, TextView view);
    }

    public void setOnClickshop(OnClickshop onClickshop) {
        this.onClickshop = onClickshop;
    }
}
