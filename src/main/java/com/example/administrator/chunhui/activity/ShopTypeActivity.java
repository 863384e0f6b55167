/*
 * Shows product categories in one list and the products of the chosen category in a second, paged
 * list that supports pull-to-refresh and load-more. onCreate binds the views and requests the
 * categories (posttype). Their arrival (message 18) picks the first category and chains the first
 * product request (postshoplist). HTTP callbacks only store raw JSON text and post a code to the
 * handler, which builds adapters and ends the refresh animations. The fields page, proIdTwo and
 * searchname together form the current query; postshoplist snapshots page and proIdTwo so that
 * late replies can be recognised. Tapping a product opens ShopxqActivity, and searching opens
 * SsresultActivity.
 */
package com.example.administrator.chunhui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.adapters.ShopAdapter;
import com.example.administrator.chunhui.adapters.ShoptypeAdapter;
import com.example.administrator.chunhui.beans.Shoplis;
import com.example.administrator.chunhui.beans.ShoplistBean;
import com.example.administrator.chunhui.beans.ShouyeanniuBean;
import com.example.administrator.chunhui.myutil.AppUtil;
import com.example.administrator.chunhui.myutil.StringUtils;
import com.example.administrator.chunhui.myutil.ToastUtils;
import com.example.administrator.chunhui.myutil.edittextview.IconCenterEditText;
import com.example.administrator.chunhui.myutil.refreshable.NoheadRefreshableView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/***
 * 列表
 */
public class ShopTypeActivity extends AppCompatActivity {
    /**
     * Holds the "proID" intent extra, read in onCreate and sent as PID with both requests; nothing
     * here changes it afterwards.
     */
    private String proId = "";
    /**
     * One-based page sent as pageno. A refresh or category tap resets it to 1, load-more raises it
     * before requesting, and message 100 lowers it again after a failed later page.
     */
    private int page = 1;
    /**
     * 搜索框
     */
    private IconCenterEditText icet_searchshop;
    /**
     * Sent as strtj with every product request. It is set when search is tapped and stays in
     * effect for later refreshes here until a category tap clears it.
     */
    private String searchname = "";
    /**
     * Category ID handed to the search screen as "proid": it starts as the intent extra, then
     * becomes the tapped category, or the first category when the extra was empty.
     */
    private String proID = "";
    /**
     * 商品分类
     */
    private ListView listtype;
    /**
     * 商品列表
     */
    private ListView listshop;
    /**
     * Category whose products are shown, sent as ID2; it is "" until message 18 sets it.
     */
    private String proIdTwo = "";
    /**
     * Raw text of Data.list from the category reply, handed to message 18.
     */
    private String shoptype = "";
    /**
     * Raw text of Data.list from a non-empty product reply, handed to message 19.
     */
    private String shopresult = "";
    private List<Shoplis> shoplis = new ArrayList<>();
    /**
     * Product rows, null until the first page arrives; click listeners index it by list position.
     */
    private List<ShoplistBean> shoplistBeans;
    private ShoptypeAdapter shoptypeAdapter;
    private List<ShouyeanniuBean> shouyegridAdapterList = new ArrayList<>();
    private ShopAdapter shopAdapter;

    /**
     * Every UI change from the network callbacks funnels through this handler: 18 categories, 19
     * products, 100 error, 401 empty page.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //商品分类
                case 18: {
                    shouyegridAdapterList.addAll(JSONArray.parseArray(shoptype, ShouyeanniuBean.class));
                    shoptypeAdapter = new ShoptypeAdapter(ShopTypeActivity.this, shouyegridAdapterList);
                    listtype.setAdapter(shoptypeAdapter);
                    // The first category becomes the default filter for the product list, and for
                    // a search from this screen when it was opened without a category. With no
                    // category ID2 stays "", which lists the whole type. The product list is only
                    // requested once the categories have arrived.
                    if (shouyegridAdapterList.size() > 0) {
                        proIdTwo = shouyegridAdapterList.get(0).getProID();
                        if (StringUtils.isEmpty(proID)) {
                            proID = proIdTwo;
                        }
                    }
                    postshoplist();
                    break;
                }
                //商品列表
                case 19: {
                    // Page 1 replaces the rows with a new adapter; later pages append to the same
                    // list and only finish the load-more footer.
                    if (page == 1) {
                        shoplistBeans = JSONArray.parseArray(shopresult, ShoplistBean.class);
                        shopAdapter = new ShopAdapter(ShopTypeActivity.this, shoplistBeans);
                        listshop.setAdapter(shopAdapter);
                        lv_pullfresh.finishRefreshing();
                    } else {
                        shoplistBeans.addAll(JSONArray.parseArray(shopresult, ShoplistBean.class));
                        lv_pullfresh.finishOnloading();
                    }
                    shopAdapter.notifyDataSetChanged();
                    // Re-registers the buy-button callback, which is needed because page 1 has
                    // just created a new adapter.
                    huidiao();
                    break;
                }
                // A failed request, or a refused one with the server's Message in obj. The page
                // that was not loaded is asked for again by the next load-more.
                case 100: {
                    // With obj null (network failure) the generic network text is shown; otherwise
                    // it is the server's Message from a State other than "1".
                    Toast.makeText(ShopTypeActivity.this, msg.obj == null ? "请检查您的网络...." : msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    if (page > 1) {
                        page--;
                    }
                    lv_pullfresh.finishRefreshing();
                    lv_pullfresh.finishOnloading();
                    break;
                }
                //下拉刷新
                case 401: {
                    // Sent by postshoplist when a page comes back empty, so both the refresh and
                    // load-more indicators stop.
                    lv_pullfresh.noInfor();
                    lv_pullfresh.finishRefreshing();
                    lv_pullfresh.finishOnloading();
                    break;
                }
            }
        }
    };
    private NoheadRefreshableView lv_pullfresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_type);
        initview();
        Intent intent = getIntent();
        // initview has already read this same extra into proID; here it goes into proId, the PID
        // for requests.
        proId = intent.getStringExtra("proID");
        icet_searchshop.setOnSearchClickListener(new IconCenterEditText.OnSearchClickListener() {
            @Override
            public void onSearchClick(View view) {
                // The typed text is also kept in searchname, so later refreshes on this screen
                // send it as strtj too.
                icet_searchshop.setFocusable(true);
                Log.i("==", "icet_searchsy.getText()" + icet_searchshop.getText());
                searchname = icet_searchshop.getText().toString();
                Intent intent = new Intent(ShopTypeActivity.this, SsresultActivity.class);
                intent.putExtra("searchname",searchname);
                intent.putExtra("proid",proID);
                startActivity(intent);
            }
        });
        // The product list is not requested here; it is chained from message 18 once categories
        // exist.
        posttype();
        //刷新
        lv_pullfresh.setOnRefreshListener(new NoheadRefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1, so message 19 replaces the rows rather than
                // appending.
                page = 1;
                postshoplist();
            }
        }, 21);
        //加载
        lv_pullfresh.setOnLoadListener(new NoheadRefreshableView.OnLoadListener() {
            @Override
            public void onLoad(TextView textView, View view) {
                //准备加载时的方法
                page++;
                // If this page fails, message 100 steps page back, so the next load-more asks for
                // the same page again.
                postshoplist();
            }
        });
    }



    /**
     * 回调
     */
    public void huidiao() {
        // The adapter reports each row's buy button with its position; the click then opens the
        // detail screen with the same extras as a row tap.
        shopAdapter.setOnClickshop(new ShopAdapter.OnClickshop() {
            @Override
            public void shopClick(final int position, TextView tv_goug) {
                tv_goug.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is looked up when clicked, not when bound, so it reflects
                        // shoplistBeans at click time.
                        final String proID = shoplistBeans.get(position).getProID();
                        final String proType = shoplistBeans.get(position).getProName();
                        final String pid = shoplistBeans.get(position).getPID();
                        Intent intent = new Intent(ShopTypeActivity.this, ShopxqActivity.class);
                        intent.putExtra("proid", proID);
                        intent.putExtra("protype", proType);
                        intent.putExtra("pid", pid);
                        startActivity(intent);
                    }
                });
            }
        });
    }

    //初始化
    private void initview() {
        icet_searchshop = (IconCenterEditText) findViewById(R.id.icet_searchshop);
        listtype = (ListView) findViewById(R.id.listtype);
        listshop = (ListView) findViewById(R.id.listshop);
        lv_pullfresh = (NoheadRefreshableView) findViewById(R.id.lv_pullfresh);
        // A row tap passes the product's proID, name (as protype) and PID to ShopxqActivity.
        listshop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final String proID = shoplistBeans.get(position).getProID();
                final String proType = shoplistBeans.get(position).getProName();
                final String pid = shoplistBeans.get(position).getPID();
                Intent intent = new Intent(ShopTypeActivity.this, ShopxqActivity.class);
                intent.putExtra("proid", proID);
                intent.putExtra("protype", proType);
                intent.putExtra("pid", pid);
                startActivity(intent);
            }
        });

        listtype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switching category clears the search text and restarts at page 1, so the new
                // list is not filtered by an old search term. A load-more still running is
                // ended; its reply is dropped by postshoplist.
                lv_pullfresh.finishOnloading();
                searchname = "";
                icet_searchshop.setText(searchname);
                // Marks the tapped category as selected in the category adapter.
                shoptypeAdapter.setrefretypeposition(position);
                proID = shouyegridAdapterList.get(position).getProID();
                // Updating proIdTwo before postshoplist makes any reply still pending for the old
                // category fail the stale check.
                proIdTwo = proID;
                page = 1;
                postshoplist();
            }
        });

        Intent intent = getIntent();
        // When the extra is empty, message 18 later fills proID with the first category.
        proID = intent.getStringExtra("proID");
        if (StringUtils.isEmpty(proID)) {
            if (shouyegridAdapterList != null && shouyegridAdapterList.size() > 0) {
                proID = shouyegridAdapterList.get(0).getProID();//跳至左侧选项下的商品
            }
        }
    }

    /**
     * 商品分类
     */
    private void posttype() {
        // Posts Nos=ch34 with PID. Only State "1" stores Data.list and sends 18; any other State
        // posts nothing, so the product list is never requested.
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("Nos", "ch34");
        params.put("PID", proId);
        httpClient.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.i("=商品分类=", "==商品分类ss==" + s);
                JSONObject jsonObject = JSONObject.parseObject(s);
                String state = jsonObject.getString("State");
                // Data arrives as a JSON object and is re-parsed from its string form to read
                // list.
                JSONObject jsonData = JSONObject.parseObject(jsonObject.getString("Data").toString());

                if (state.equals("1")) {
                    shoptype = jsonData.getString("list").toString();
                    handler.sendEmptyMessage(18);
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                // Categories are fetched once at page 1, so message 100 only shows the toast here.
                handler.sendEmptyMessage(100);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    /**
     * 商品列表
     */
    private void postshoplist() {
        // Posts Nos=ch19 with the current PID, ID2, page, a fixed page size of 10 and the search
        // text.
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("Nos", "ch19");
        params.put("PID", proId);
        params.put("ID2", proIdTwo);
        params.put("pageno", page + "");
        params.put("pagesize", "10");
        params.put("strtj", searchname);
        Log.i("==", "==商品列表params==" + params);
        // Snapshots the query so the callbacks can compare it with the fields when the reply
        // arrives.
        final int pageno = page;
        final String id2 = proIdTwo;
        httpClient.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.i("=商品列表=", "==商品列表ss==" + s);
                // A reply for a page or sub-category that is no longer the one asked for (after a
                // refresh or a sub-category tap) is dropped.
                if (pageno != page || !TextUtils.equals(id2, proIdTwo)) {
                    return;
                }
                JSONObject jsonObject = JSONObject.parseObject(s);
                String state = jsonObject.getString("State");
                JSONObject jsonData = JSONObject.parseObject(jsonObject.getString("Data").toString());
                if (state.equals("1")) {
                    JSONArray shoplist = JSONArray.parseArray(jsonData.getString("list").toString());
                    // For example, tapping a category with no products on page 1 clears the
                    // previous category's rows and shows "暂无此类商品"; on a later page the rows stay
                    // and only "没有更多数据了" is shown. Both cases end the indicators through 401.
                    if (shoplist.size() == 0) {
                        if (page == 1) {
                            ToastUtils.showMessage(ShopTypeActivity.this, "暂无此类商品");
                            if (shoplistBeans != null) {
                                shoplistBeans.clear();
                                shopAdapter.notifyDataSetChanged();
                            }
                        } else {
                            ToastUtils.showMessage(ShopTypeActivity.this, "没有更多数据了");
                        }
                        handler.sendEmptyMessage(401);
                    } else {
                        // The list is kept as text and parsed again into ShoplistBean rows in
                        // message 19.
                        shopresult = jsonData.getString("list").toString();
                        handler.sendEmptyMessage(19);
                    }
                } else {
                    // A refusal passes the server's Message through obj, so message 100 shows it
                    // instead of the network text.
                    handler.obtainMessage(100, jsonObject.getString("Message")).sendToTarget();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                // A failed request shows the network toast, keeps the current rows and steps page
                // back through message 100.
                if (pageno == page && TextUtils.equals(id2, proIdTwo)) {
                    handler.sendEmptyMessage(100);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

}
