/*
 * Feeds the home presale list, one row per ShouyeysBean in the list held by reference. getView
 * inflates an item_shouyeys row only when there is no recycled one. The ViewHolder constructor
 * tags the row with itself, so getView can drop the new holder and read one back with getTag for
 * both new and reused rows.
 */
package com.example.administrator.chunhui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.beans.ShouyeysBean;
import com.example.administrator.chunhui.myutil.ImageUtils;

import java.util.List;

/**
 * Home presale list: image, name, summary and price of each product. Rows have no click.
 */
public class ShouyeysAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's own list; changes to it appear after notifyDataSetChanged.
     */
    private List<ShouyeysBean> shouyeysBeanList;

    public ShouyeysAdapter(Context context, List<ShouyeysBean> shouyeysBeanList) {
        this.shouyeysBeanList = shouyeysBeanList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return shouyeysBeanList.size();
    }

    @Override
    public Object getItem(int i) {
        return shouyeysBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Position doubles as the id, so ids are not stable across data changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(context, R.layout.item_shouyeys, null);
            ViewHolder holder = new ViewHolder(view);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        // Loads the image asynchronously through ImageUtils' shared loader, which is set up on
        // first use.
        ImageUtils.Imageloader(context, holder.ivimage, shouyeysBeanList.get(i).getProImg());
        holder.tvname.setText(shouyeysBeanList.get(i).getProName());
        holder.tvconten.setText(shouyeysBeanList.get(i).getProSummary());
        // Price text is shown as given after the sign, e.g. "12.50" shows as "¥ 12.50".
        holder.tvprice.setText("¥ " + shouyeysBeanList.get(i).getOrdinaryMoney());
        return view;
    }

    public static class ViewHolder {
        public View rootView;

        public ImageView ivimage;

        public TextView tvname;

        public TextView tvconten;

        public TextView tvprice;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.ivimage = (ImageView) rootView.findViewById(R.id.ivimage);
            this.tvname = (TextView) rootView.findViewById(R.id.tvname);
            this.tvconten = (TextView) rootView.findViewById(R.id.tvconten);
            this.tvprice = (TextView) rootView.findViewById(R.id.tvprice);
            // This tag is what getView reads back, so a row without it would break the cast.
            rootView.setTag(this);
        }
    }
}
