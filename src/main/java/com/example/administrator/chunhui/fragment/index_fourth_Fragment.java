/*
 * The fragment shows a two-column, paged grid of points-shop products under a banner header.
 * initData resets to page 1 and requests both the product list (Nos "ch35", 10 per page) and the
 * banner images (Nos "ch16", PID "2"). Each reply stores its list text in result or imgresult and
 * posts a code to the handler. Code 35 builds the list and adapter, 355 appends a later page, and
 * 300 fills the banner. Scrolling to the end bumps pageno and requests the next page. Tapping an
 * item opens the detail screen with that product's ids.
 */
package com.example.administrator.chunhui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.activity.MyIntegralxqActivity;
import com.example.administrator.chunhui.adapters.IntegralAdapter;
import com.example.administrator.chunhui.beans.ShopIntegralBean;
import com.example.administrator.chunhui.myutil.AppUtil;
import com.example.administrator.chunhui.myutil.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.stx.xhb.xbanner.XBanner;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class index_fourth_Fragment extends Fragment implements  XBanner.XBannerAdapter {

    private View view;
    private XBanner mBannerNet;
    private SwipeMenuRecyclerView recycler_integral;
    /**
     * The same list object is held by the adapter and read by the item click listener, so appends
     * must modify it in place.
     */
    private List<ShopIntegralBean> listShop;//存储数据
    private IntegralAdapter integralAdapter;//数据发配器
    /**
     * pageno is raised before a later-page request and lowered if that request fails. A reply uses
     * the value current when it arrives to choose between building and appending.
     */
    private int pageno = 1;//默认当前第一页

    private List<String> imgesUrl;
    /**
     * result and imgresult carry the latest list text and banner list text from the network
     * callbacks to the handler.
     */
    private String imgresult="",result;

    //子线程网络请求的消息
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // The first page replaces the list and creates a fresh adapter.
                // loadMoreFinish(false, true) re-enables the load-more footer.
                case 35:
                    //初始数据
                    listShop = new ArrayList<>();
                    listShop = JSONArray.parseArray(result, ShopIntegralBean.class);

                    //数据填充发配器
                    integralAdapter = new IntegralAdapter(listShop,getActivity());
                    recycler_integral.setAdapter(integralAdapter);
                    recycler_integral.loadMoreFinish(false,true);
                    break;
                case 355:
                    // A blank later page calls loadMoreFinish(true, false), which ends paging
                    // without touching the list.
                    if(StringUtils.isEmpty(result)){
                        recycler_integral.loadMoreFinish(true,false);
                        return;
                    }
                    List<ShopIntegralBean> lstclass = new ArrayList<>();
                    lstclass = JSONArray.parseArray(result, ShopIntegralBean.class);
                    //重新填充发配器
                    listShop.addAll(lstclass);
                    integralAdapter.notifyDataSetChanged();
                    recycler_integral.loadMoreFinish(false,true);
                    break;
                case 300:
                    // Each array element's text becomes one banner URL, and the banner is rebuilt
                    // from this new list.
                    imgesUrl = new ArrayList<>();
                    JSONArray jsonArray = JSONArray.parseArray(imgresult);
                    for (int i=0;i<jsonArray.size();i++){
                        imgesUrl.add(jsonArray.get(i).toString());
                    }
                    initNetBanner();
                    break;
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //获取fragment的布局
        view = inflater.inflate(R.layout.fragment_fourth_first,container,false);
        //初始化view控件
        initView();
        initData();
        //返回得到的view，进行显示
        return view;
    }

    private void initData() {
        // A new view starts from page 1, so its first reply builds the list and its adapter.
        pageno = 1;
        postjfList();
        postbanner();
    }

    private void initView() {
        recycler_integral = (SwipeMenuRecyclerView) view.findViewById(R.id.recycler_integral);

        // The banner lives in a header view inflated without a parent, so it scrolls together with
        // the grid.
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.view_head_xbanner, null);
        mBannerNet = (XBanner) headView.findViewById(R.id.banner);
        recycler_integral.addHeaderView(headView);

        recycler_integral.useDefaultLoadMore();//使用默认的加载更多
        recycler_integral.setLoadMoreListener(new SwipeMenuRecyclerView.LoadMoreListener() {//上拉加载更多实现
            @Override
            public void onLoadMore() {
                // pageno is raised before the request so postjfList sends the next page; the first
                // scroll to the end asks for page 2.
                pageno++;
                //重新加载数据
                postjfList();//获取数据，加载内容
            }
        });
        GridLayoutManager manager = new GridLayoutManager(getActivity(),2);
        recycler_integral.setLayoutManager(manager);
        recycler_integral.addItemDecoration(new GridSpacingItemDecoration(1,1,true));

        WindowManager systemService = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        systemService.getDefaultDisplay().getMetrics(outMetrics);
        int widthPixels = outMetrics.widthPixels;

        // The banner height is 9/16 of the screen width using integer arithmetic. For example, a
        // width of 1080 gives 1080*9/16 = 607 px.
        mBannerNet.setLayoutParams(new LinearLayout.LayoutParams(widthPixels, widthPixels*9/16));
        mBannerNet.setBackgroundResource(R.mipmap.noimage);

        recycler_integral.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                Intent intent = new Intent(getActivity(), MyIntegralxqActivity.class);
                // position indexes listShop directly for the product id, name and PID extras.
                intent.putExtra("proid",listShop.get(position).getProID());
                intent.putExtra("protype",listShop.get(position).getProName());
                intent.putExtra("pid",listShop.get(position).getPID());
                startActivity(intent);
            }
        });
    }

    /**
     * 获取积分商城产品列表
     */
    private void postjfList() {
        AsyncHttpClient client = new AsyncHttpClient();
        // Times out after 10 s. A failure shows nothing; a failed later page stops the footer and
        // is asked for again on the next scroll to the end.
        client.setTimeout(10000);
        RequestParams requestParams = new RequestParams();
        requestParams.put("Nos","ch35");
        requestParams.put("pageno",String.valueOf(pageno));
        requestParams.put("pagesize","10");  //每次加载10条数据

        Log.i("==","==获取积分列表paramsd=="+requestParams);

        client.post(AppUtil.MyURL,requestParams,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.i("==","==获取积分列表==="+s);

                JSONObject jsonObject = JSONObject.parseObject(s);
                String state = jsonObject.getString("State");

                if (state.equals("1")){
                    JSONObject jsonObjectList = jsonObject.getJSONObject("Data");
                    result = jsonObjectList.getString("list").toString();
                    // Page 1 rebuilds the grid, and any later page appends to it.
                    if (pageno == 1){
                        handler.sendEmptyMessage(35);//第一次启动完成
                    }else {
                        handler.sendEmptyMessage(355);//第二次上啦完成
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                if (pageno > 1) {
                    // Rolling back returns the counter to the last loaded page. For example, a
                    // failed page 3 sets it to 2, so the next scroll asks for 3 again.
                    pageno--;
                    recycler_integral.loadMoreFinish(false, true);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
    private void postbanner() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("Nos","ch16");
        requestParams.put("PID","2");
        client.post(AppUtil.MyURL,requestParams,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.i("=获取banner=","获取banner=="+s);
                JSONObject jsonObject = JSONObject.parseObject(s);
                String State = jsonObject.getString("State");

                // A State other than "1", or a failure, leaves the banner on its noimage
                // background.
                if (State.equals("1")){
                    JSONObject jsonObjectData = JSONObject.parseObject(jsonObject.getString("Data").toString());
                    imgresult = jsonObjectData.getString("list").toString();
                    handler.sendEmptyMessage(300);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
            }
        });
    }

    /**
     * 初始化banner
     */
    private void initNetBanner() {
        // Only image URLs are passed, with null for the second argument.
        mBannerNet.setData(imgesUrl, null);
        mBannerNet.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, int position) {
            }
        });
        // Setting this fragment as the adapter makes XBanner call loadBanner for each page.
        mBannerNet.setmAdapter(this);
    }

    //xbanner 必须的方法
    @Override
    public void loadBanner(XBanner banner, Object model, View view, int position) {
        // The URL at the banner's position is loaded into the page view, showing noimage until the
        // load completes.
        Glide.with(getActivity()).load(imgesUrl.get(position))
                .apply(new RequestOptions().placeholder(R.mipmap.noimage))
                .into((ImageView) view);
    }
}
