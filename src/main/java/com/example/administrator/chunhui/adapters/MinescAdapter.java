/*
 * ListView adapter for product rows. Each row shows the product name, the raw price string and a
 * rounded image through ImageUtils.Imageround. On every getView it passes the row position and the
 * tvquxiaosc text view to OnClickequxiao, so the owner can attach a handler. That handler acts on
 * the item now shown in a recycled row. setOnClickequxiao must be called before the list is
 * displayed.
 */
package com.example.administrator.chunhui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.beans.MinescBean;
import com.example.administrator.chunhui.myutil.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class MinescAdapter extends BaseAdapter {
    private Context context;
    private List<MinescBean> minescBeanList;
    private ImageLoader loader;

    public MinescAdapter(Context context, List<MinescBean> minescBeanList) {
        this.minescBeanList = minescBeanList;
        this.context = context;
        loader = ImageLoader.getInstance();
        // The shared ImageLoader singleton is initialised again with a default configuration built
        // from this context.
        loader.init(ImageLoaderConfiguration.createDefault(context));
    }


    @Override
    public int getCount() {
        return minescBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return minescBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row creates a ViewHolder that stores itself as the view's tag; a recycled
        // convertView reads the holder back from that tag.
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.item_minesc, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String proImg=minescBeanList.get(position).getProImg();
        String proName=minescBeanList.get(position).getProName();
        String proPric=minescBeanList.get(position).getProPric();



        holder.tvnameshop.setText(proName);
        // The price is shown exactly as the bean holds it, with no ¥ prefix, unlike the order
        // adapters.
        holder.tvpricesc.setText(proPric);
        ImageUtils.Imageround(context,holder.ivimag,proImg);
        // This is called for every bind with the current position, so the handler is attached
        // again when a row is recycled. A missing listener throws NullPointerException.
        onClickequxiao.quxiao(position,holder.tvquxiaosc);


        return convertView;
    }

    public void setOnClickequxiao(OnClickequxiao onClickequxiao) {
        this.onClickequxiao = onClickequxiao;
    }

    public interface OnClickequxiao {
        void quxiao(final int position ,TextView quxiaosc);
    }

    /**
     * Null until setOnClickequxiao is called, and getView dereferences it.
     */
    private OnClickequxiao onClickequxiao;


    /**
     * Caches the image and three text views of the item_minesc row, and stores itself as the row's
     * tag for reuse.
     */
    public static class ViewHolder {
        public View rootView;
        public ImageView ivimag;
        public TextView tvnameshop;
        public TextView tvpricesc;
        public TextView tvquxiaosc;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.ivimag = (ImageView) rootView.findViewById(R.id.ivimag);
            this.tvnameshop = (TextView) rootView.findViewById(R.id.tvnameshop);
            this.tvpricesc = (TextView) rootView.findViewById(R.id.tvpricesc);
            this.tvquxiaosc = (TextView) rootView.findViewById(R.id.tvquxiaosc);
            rootView.setTag(this);
        }


    }

}
