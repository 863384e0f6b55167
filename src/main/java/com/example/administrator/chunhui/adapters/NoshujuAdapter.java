/*
 * Shows a plain list of arbitrary objects, one text row each, filled from each element's toString.
 * Rows are inflated once and then reused through a ViewHolder stored as the row's tag.
 */
package com.example.administrator.chunhui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.chunhui.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class NoshujuAdapter  extends BaseAdapter {
    private Context context;
    private List list;
    private ImageLoader loader;
    private int positionselect=-1;
    public NoshujuAdapter(Context context, List list) {
        this.list = list;
        this.context=context;
        loader=ImageLoader.getInstance();
        loader.init(ImageLoaderConfiguration.createDefault(context));
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view=View.inflate(context, R.layout.itemnoshuju, null);
            // Only the constructor's setTag matters here. The tag is read back just below for new
            // and recycled rows alike.
            ViewHolder holder = new ViewHolder(view);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        // The list is raw-typed, so any object works. A null element throws here when toString is
        // called.
        holder.tvshuj.setText(list.get(i).toString());

        return view;
    }
    public static class ViewHolder {
        public View rootView;

        public TextView tvshuj;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.tvshuj = (TextView) rootView.findViewById(R.id.tvshuj);
            rootView.setTag(this);
        }

    }
}
