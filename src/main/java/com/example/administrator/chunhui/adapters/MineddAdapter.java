/*
 * ListView adapter for the order list. Each row shows the date and order number, the total amount,
 * a summed product count, and a status label with up to two action buttons chosen by the order's
 * state code. Each row also nests a MineddlistAdapter that lists the order's products. The
 * OnClickddddjiedan listener must be set through setOnClickdd before the list is shown, because
 * getView calls it for every row. That call hands over the buttons, the row layout and the nested
 * adapter, so the caller can wire the clicks. fixListViewHeight then sizes the inner ListView to
 * fit all of its items.
 */
package com.example.administrator.chunhui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.beans.MineddBean;
import com.example.administrator.chunhui.myutil.AppUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

//订单列表
public class MineddAdapter extends BaseAdapter {
    /**
     * Stays null until setOnClickdd is called, and getView dereferences it for every row.
     */
    private OnClickddddjiedan onClickddddjiedan;
    private Context context;
    private List<MineddBean> mineddBeanList;
    private ImageLoader loader;

    public MineddAdapter(Context context, List<MineddBean> mineddBeanList) {
        this.mineddBeanList = mineddBeanList;
        this.context = context;
        // The shared ImageLoader singleton is initialised with a default configuration built from
        // this context; the other adapters here do the same on the same singleton.
        loader = ImageLoader.getInstance();
        loader.init(ImageLoaderConfiguration.createDefault(context));
    }


    @Override
    public int getCount() {
        return mineddBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return mineddBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only the reference is swapped; the caller must still call notifyDataSetChanged to redraw the
     * rows.
     */
    public void setrefreshlist(List<MineddBean> list) {
        this.mineddBeanList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row builds a ViewHolder, which stores itself as the view's tag; a recycled row
        // gets its holder back from that tag.
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.item_mined, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String orderNum = mineddBeanList.get(position).getOrderNum();
        String addDate = mineddBeanList.get(position).getAddDate();
        String totalAmount = mineddBeanList.get(position).getTotalAmount();
        String state = mineddBeanList.get(position).getState();
        // Worked example: products with num "2" and "3" add up to 5, and the row shows "共5件产品合计 :
        // ". Integer.parseInt throws NumberFormatException for a null, empty or non-numeric num.
        int s = mineddBeanList.get(position).getProlist().size();
        int num = 0;


        for (int i = 0; i < s; i++) {
            num += Integer.parseInt(mineddBeanList.get(position).getProlist().get(i).getNum());
        }

        String time = "";
        // A null or empty addDate leaves the date blank. Otherwise the first ten characters of
        // AppUtil.tihuan's result are shown, and substring throws if that result is shorter than
        // ten.
        if (!TextUtils.isEmpty(addDate)) {
            String zhuanhuan = AppUtil.tihuan(addDate);
            time = zhuanhuan.substring(0, 10);
        }

        holder.tvbianhao.setText(time + "  订单号: " + orderNum);
        holder.tvpricezon.setText("¥ " + totalAmount);
        holder.tvnumzondd.setText("共" + num + "件产品合计 : ");
        // A switch on a String throws NullPointerException when state is null. Codes not listed
        // here leave tv1 and tv2 with whatever text and visibility the recycled row last had. Only
        // code 0 shows both buttons; codes 2 and 3 show just tv1, and codes 1, 4, 5 and 6 hide
        // both.
        switch (state) {
            case "0":
                holder.tvtype.setText("等待支付");
                holder.tv1.setText("立即付款");
                holder.tv2.setText("取消付款");
                holder.tv1.setVisibility(View.VISIBLE);
                holder.tv2.setVisibility(View.VISIBLE);
                break;
            case "1":
                holder.tvtype.setText("等待发货");
                // Code 1 sets this text but hides the button on the next line, so the text is
                // never seen.
                holder.tv1.setText("申请退货");
                holder.tv1.setVisibility(View.GONE);
                holder.tv2.setVisibility(View.GONE);
                break;
            case "2":
                holder.tvtype.setText("等待收货");
                holder.tv1.setText("确认收货");
                holder.tv2.setText("申请退货");
                holder.tv1.setVisibility(View.VISIBLE);
                holder.tv2.setVisibility(View.GONE);
                break;
            case "3":

                holder.tvtype.setText("交易完成");
                holder.tv1.setText("评论");
                holder.tv1.setVisibility(View.VISIBLE);
                holder.tv2.setVisibility(View.GONE);
                break;
            case "4":
                holder.tvtype.setText("取消付款");
                holder.tv1.setVisibility(View.GONE);
                holder.tv2.setVisibility(View.GONE);
                break;


            case "5":
                holder.tvtype.setText("申请退货");
                holder.tv1.setVisibility(View.GONE);
                holder.tv2.setVisibility(View.GONE);
                break;
            case "6":
                holder.tvtype.setText("已退货");
                holder.tv1.setVisibility(View.GONE);
                holder.tv2.setVisibility(View.GONE);
                break;

        }


        // A fresh inner adapter is built on every getView call. It is passed to the listener so
        // the listener can call setOnClickname on it before the inner rows are built.
        MineddlistAdapter mineddlistAdapter = new MineddlistAdapter(context, mineddBeanList.get(position).getProlist());
        holder.listpro.setAdapter(mineddlistAdapter);
        // This must run before fixListViewHeight. Measuring calls the inner adapter's getView, and
        // that getView calls its OnClickname listener, which the callback is expected to set.
        onClickddddjiedan.ddjiedan(position, holder.tv1, holder.tv2, holder.lllistitem,mineddlistAdapter);
        fixListViewHeight(holder.listpro);

        return convertView;
    }


    public void setOnClickdd(OnClickddddjiedan onClickddddjiedan) {
        this.onClickddddjiedan = onClickddddjiedan;
    }

    public interface OnClickddddjiedan {
        void ddjiedan(final int i, TextView tv1, TextView tv2, LinearLayout listitem,
                      MineddlistAdapter mAdpter);
    }


    /**
     * Sizes a ListView placed inside another scrolling list to its full content height. Each item
     * is measured with unspecified specs (0, 0), the heights are summed, and a divider is added
     * between each pair of items. Example: three items of 120px with a 2px divider give 360 + 2 *
     * 2 = 364px. An empty adapter gives 0, because Math.max keeps the divider count from going
     * negative. The list must already have layout params, or params.height throws.
     */
    public void fixListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // Passing null forces a new view for each item, so every item is inflated and bound
            // again just for measuring.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
        listView.setLayoutParams(params);
    }

    /**
     * Caches the row's child views and stores itself as the row's tag, so getView can recover it
     * from a recycled convertView.
     */
    public static class ViewHolder {
        public View rootView;
        public TextView tvbianhao;
        public TextView tvtype;
        public ListView listpro;
        public TextView tvnumzondd;
        public TextView tvpricezon;
        public TextView tv1;
        public TextView tv2;
        public LinearLayout lllistitem;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.tvbianhao = (TextView) rootView.findViewById(R.id.tvbianhao);
            this.tvtype = (TextView) rootView.findViewById(R.id.tvtype);
            this.listpro = (ListView) rootView.findViewById(R.id.listpro);
            this.tvnumzondd = (TextView) rootView.findViewById(R.id.tvnumzondd);
            this.tvpricezon = (TextView) rootView.findViewById(R.id.tvpricezon);
            this.tv1 = (TextView) rootView.findViewById(R.id.tv1);
            this.tv2 = (TextView) rootView.findViewById(R.id.tv2);
            this.lllistitem = (LinearLayout) rootView.findViewById(R.id.lllistitem);
            rootView.setTag(this);
        }


    }

}
