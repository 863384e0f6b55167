/*
 * Renders order item rows from Shoplis entries: a rounded image via ImageUtils, the name, the
 * content text, the price and a quantity marked with a multiplication sign. Row views are recycled
 * through a ViewHolder saved as the row's tag, so each row is inflated and searched for its child
 * views only once.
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
import com.example.administrator.chunhui.beans.Shoplis;
import com.example.administrator.chunhui.myutil.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class ShoplistAdapter  extends BaseAdapter {
    private Context context;
    private List<Shoplis> shoplis;
    private ImageLoader loader;

    public ShoplistAdapter(Context context,List<Shoplis> shoplis) {
        this.shoplis = shoplis;
        this.context=context;
        loader=ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so each construction of this adapter hands it
        // the default configuration built from this context.
        loader.init(ImageLoaderConfiguration.createDefault(context));
    }

    @Override
    public int getCount() {
        return shoplis.size();
    }

    @Override
    public Object getItem(int i) {
        return shoplis.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view= View.inflate(context, R.layout.item_shoplist, null);
            // Kept only through the tag set in its constructor, which the next line reads back.
            ViewHolder holder = new ViewHolder(view);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        String imgs = shoplis.get(i).getImgs();
        ImageUtils.Imageround(context,holder.imagedd,imgs);
        holder.tvname.setText(shoplis.get(i).getName());
        holder.tvconten.setText(shoplis.get(i).getContent());
        // Appending an empty string turns the price into text whatever its type, which keeps
        // setText from treating a number as a resource id.
        holder.tvprice.setText(shoplis.get(i).getPrice() + "");
        // The quantity gets a × prefix, e.g. 3 shows as ×3.
        holder.tvnum.setText("×"+shoplis.get(i).getNumber());
        return view;
    }
    public static class ViewHolder {
        public View rootView;

        public LinearLayout llitemtype;

        public ImageView imagedd;

        public TextView tvname;

        public TextView tvconten;

        public TextView tvprice;

        public TextView tvnum;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.imagedd = (ImageView) rootView.findViewById(R.id.imagedd);
            this.tvname = (TextView) rootView.findViewById(R.id.tvname);
            this.tvconten = (TextView) rootView.findViewById(R.id.tvconten);
            this.tvprice = (TextView) rootView.findViewById(R.id.tvprice);
            this.tvnum = (TextView) rootView.findViewById(R.id.tvnum);
            this.llitemtype= (LinearLayout) rootView.findViewById(R.id.llitemtype);
            rootView.setTag(this);
        }
    }
}
