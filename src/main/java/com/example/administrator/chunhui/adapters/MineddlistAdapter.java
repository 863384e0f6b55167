/*
 * ListView adapter for the products inside a single order. Each row shows a rounded product image
 * through ImageUtils.Imageround, the product name, the price with a ¥ prefix, the proFunction text
 * and the quantity with a × prefix. Every getView hands the row's layout to the OnClickname
 * listener, so setOnClickname must be called before any row is built. This includes the measuring
 * pass in MineddAdapter.fixListViewHeight.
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
import com.example.administrator.chunhui.beans.MineddBean;
import com.example.administrator.chunhui.myutil.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class MineddlistAdapter extends BaseAdapter {
    private Context context;
    private List<MineddBean.ProlistBean> prolistBeanList;
    private ImageLoader loader;

    public MineddlistAdapter(Context context, List<MineddBean.ProlistBean> prolistBeanList) {
        this.prolistBeanList = prolistBeanList;
        this.context = context;
        loader = ImageLoader.getInstance();
        // The shared ImageLoader singleton is initialised again with a default configuration each
        // time one of these adapters is built.
        loader.init(ImageLoaderConfiguration.createDefault(context));
    }


    @Override
    public int getCount() {
        return prolistBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return prolistBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are recycled through the ViewHolder stored in the view's tag; only a brand-new row
        // is inflated and looked up.
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.item_minedd_list, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final String proImg = prolistBeanList.get(position).getProImg();
        String proName = prolistBeanList.get(position).getProName();
        String proFunction = prolistBeanList.get(position).getProFunction();
        String num = prolistBeanList.get(position).getNum();
        String proPric = prolistBeanList.get(position).getProPric();


        ImageUtils.Imageround(context, holder.ivimage, proImg);
        holder.tvtitle.setText(proName);
        holder.tvpricedd.setText("¥ " + proPric);
        holder.tvnamedd.setText(proFunction);
        // Worked example: num "2" is shown as "×2"; the value is shown as given and never parsed
        // here.
        holder.tvnumdd.setText("×" + num);

        // This runs on every getView, including measuring passes, so the listener can get the same
        // row layout more than once and should only attach handlers. A missing listener throws
        // NullPointerException.
        onClickname.dianname(holder.lllistitemlist);


        return convertView;
    }


    public void setOnClickname(OnClickname onClickname) {
        this.onClickname = onClickname;
    }

    public interface OnClickname {
        void dianname(LinearLayout item);
    }

    /**
     * This is null until setOnClickname is called; getView relies on it being set.
     */
    private OnClickname onClickname;


    /**
     * Holds the row's image, four text views and clickable layout, and tags itself on the row view
     * so the row can be reused.
     */
    public static class ViewHolder {
        public View rootView;
        public ImageView ivimage;
        public TextView tvtitle;
        public TextView tvpricedd;
        public TextView tvnamedd;
        public TextView tvnumdd;
        public LinearLayout lllistitemlist;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.ivimage = (ImageView) rootView.findViewById(R.id.ivimage);
            this.tvtitle = (TextView) rootView.findViewById(R.id.tvtitle);
            this.tvpricedd = (TextView) rootView.findViewById(R.id.tvpricedd);
            this.tvnamedd = (TextView) rootView.findViewById(R.id.tvnamedd);
            this.tvnumdd = (TextView) rootView.findViewById(R.id.tvnumdd);
            this.lllistitemlist = (LinearLayout) rootView.findViewById(R.id.lllistitemlist);
            rootView.setTag(this);
        }


    }

}
