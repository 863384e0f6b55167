/*
 * Supplies a RecyclerView with home menu tiles, each showing a MainClassificationBean's name and a
 * drawable chosen by its resource id. onCreateViewHolder inflates item_recyler and looks up the
 * tile's views once. onBindViewHolder then fills them for each position.
 */
package com.example.administrator.chunhui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.beans.MainClassificationBean;

import java.util.List;

public class ShouyeMenuAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {
    private List<MainClassificationBean> mineddBeanList;
    private Context context;

    /**
     * Leaves both list and context null. getItemCount then reports 0, so the RecyclerView never
     * asks this adapter to create or bind a tile.
     */
    public ShouyeMenuAdapter() {
    }

    public ShouyeMenuAdapter(Context context,List<MainClassificationBean> mineddBeanList) {
        this.mineddBeanList = mineddBeanList;
        this.context=context;
    }
    @Override
    public int getItemCount() {
        return mineddBeanList == null ? 0 : mineddBeanList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false keeps the layout's own LayoutParams
        // while letting RecyclerView attach the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_recyler, parent, false);
        return new  ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tvTitle.setText(mineddBeanList.get(position).getName());
        // getImg_id has to yield a drawable resource id, because setImageResource resolves it
        // against the app's resources.
        viewHolder.imgGood.setImageResource(mineddBeanList.get(position).getImg_id());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        ImageView imgGood;
        LinearLayout lllistitemlist;
        public ViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            imgGood = (ImageView) view.findViewById(R.id.img_good);
            lllistitemlist= (LinearLayout) view.findViewById(R.id.lllistitemlist);
        }
    }
    /**
     * Callback shape for a tile, receiving the position and that tile's LinearLayout.
     */
    public interface OnClickone {
        void recyleritemone(int postion, LinearLayout llitemlist);
    }
}
