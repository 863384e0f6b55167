/*
 * Shows the products found for a search term and product ID taken from the launching Intent,
 * loading them page by page from the server into a list with pull-to-refresh and load-more.
 * postshoplist posts the current page number and search term; its callback parses the reply, keeps
 * the list JSON in shopresult and posts a code to handler. The handler either rebuilds the adapter
 * (page 1) or appends to it (later pages), then stops the pull view's indicators. Pull-to-refresh
 * resets page to 1 and load-more raises it before each request. Tapping a row, or the TextView the
 * adapter hands back, opens ShopxqActivity with that row's IDs and name.
 */
package com.example.administrator.chunhui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.adapters.ShopAdapter;
import com.example.administrator.chunhui.beans.Shoplis;
import com.example.administrator.chunhui.beans.ShoplistBean;
import com.example.administrator.chunhui.myutil.AppUtil;
import com.example.administrator.chunhui.myutil.ToastUtils;
import com.example.administrator.chunhui.myutil.refreshable.NoheadRefreshableView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class SsresultActivity extends AppCompatActivity {

    private ImageView ivresult_back;
    private ListView listresult;
    private NoheadRefreshableView lv_pullfresh;
    /**
     * One-based page number sent as pageno; the handler also reads it to choose between replacing
     * and appending rows.
     */
    private  int  page=1;
    /**
     * Sent as strtj; getStringExtra gives null when the launching Intent has no "searchname"
     * extra.
     */
    private String searchname="";
    private String proID="";
    private List<Shoplis> shoplis=new ArrayList<>();
    /**
     * JSON text of the last non-empty list, written in the network callback just before message 19
     * is sent and parsed in the handler.
     */
    private String shopresult="";
    private ShopAdapter shopAdapter;
    /**
     * Rows behind the adapter and the row-click lookups; it stays null until the first successful
     * load.
     */
    private List<ShoplistBean> shoplistBeans;
    /**
     * Network callbacks only post codes here and the list is changed in this Handler: 19 means
     * shopresult holds a non-empty list, 100 a failed request (or a refused one, with the server's
     * Message in obj), 401 an empty list.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 19:
                    if(page==1){
                        // Page 1 makes a new list and adapter, so a refresh drops every earlier
                        // row.
                        shoplistBeans= JSONArray.parseArray(shopresult, ShoplistBean.class);
                        shopAdapter=new ShopAdapter(SsresultActivity.this,shoplistBeans);
                        listresult.setAdapter(shopAdapter);
                        lv_pullfresh.finishRefreshing();

                    }
                    else{
                        // Later pages grow the same list object the adapter holds, so
                        // notifyDataSetChanged is enough to show them.
                        shoplistBeans.addAll(JSONArray.parseArray(shopresult, ShoplistBean.class));
                        shopAdapter.notifyDataSetChanged();
                        lv_pullfresh.finishOnloading();
                    }
                    // Re-registered after each load because page 1 creates a new adapter that has
                    // no callback yet.
                    huidiao();
                    break;
                case 100:
                    // A transport failure sends no obj and shows the network hint; a refused
                    // request shows the server's Message text.
                    Toast.makeText(SsresultActivity.this,msg.obj==null?"请检查您的网络....":msg.obj.toString(),Toast.LENGTH_SHORT).show();
                    // The page that was not loaded is asked for again by the next load-more.
                    if(page>1){
                        page-=1;
                    }
                    // Both indicators are closed because either a refresh or a load-more may have
                    // started the request.
                    lv_pullfresh.finishRefreshing();
                    lv_pullfresh.finishOnloading();
                    break;
                case 401:
                    // Reached for an empty first page as well as for an empty later page.
                    lv_pullfresh.noInfor();
                    lv_pullfresh.finishOnloading();
                    lv_pullfresh.finishRefreshing();
                    break;

            }
        }
    };

    /**
     * Hooks the adapter's callback, which passes a row position and a TextView; a click on that
     * view opens the detail screen with the same three extras as a row click.
     */
    public void  huidiao(){
        shopAdapter.setOnClickshop(new ShopAdapter.OnClickshop() {
            @Override
            public void shopClick(final int position, TextView ttv) {
                ttv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String proid=shoplistBeans.get(position).getProID();
                        String protype=shoplistBeans.get(position).getProName();
                        String pid=shoplistBeans.get(position).getPID();
                        Intent intent=new Intent(SsresultActivity.this,ShopxqActivity.class);
                        intent.putExtra("proid",proid);
                        intent.putExtra("protype",protype);
                        intent.putExtra("pid",pid);
                        startActivity(intent);

                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ssresult);
        initView();
        Intent intent=getIntent();
        searchname=intent.getStringExtra("searchname");
        proID=intent.getStringExtra("proid");
        // The first page is loaded as soon as the screen opens; SysearchActivity always passes ""
        // as proid.
        postshoplist(proID);
        lv_pullfresh.setOnRefreshListener(new NoheadRefreshableView.PullToRefreshListener() {

            @Override
            public void onRefresh() {
                // Back to page 1 so that message 19 replaces the adapter instead of appending.
                page=1;
                postshoplist(proID);
            }
        },53);

        lv_pullfresh.setOnLoadListener(new NoheadRefreshableView.OnLoadListener() {
            @Override
            public void onLoad(TextView tvloadmore, View imgloadMoreView) {

                // The request and the handler both read page, so it must keep this value until the
                // response is handled (message 100 steps it back).
                page+=1;
                postshoplist(proID);
            }
        });
    }

    private void initView() {
        ivresult_back = (ImageView)findViewById(R.id.ivresult_back);
        listresult = (ListView)findViewById(R.id.listresult);
        lv_pullfresh= (NoheadRefreshableView) findViewById(R.id.lv_pullfresh);
        ivresult_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The position indexes shoplistBeans, the list behind the current adapter.
        listresult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String proid=shoplistBeans.get(position).getProID();
                String protype=shoplistBeans.get(position).getProName();
                String pid=shoplistBeans.get(position).getPID();
                Intent intent=new Intent(SsresultActivity.this,ShopxqActivity.class);
                intent.putExtra("proid",proid);
                intent.putExtra("protype",protype);
                intent.putExtra("pid",pid);
                startActivity(intent);
            }
        });

    }

    //如果不成功 message 为100  成功为19  无数据为401
    private void postshoplist(String proid){
        // A new client is made for every request; the form sends the page as text and a fixed page
        // size of 100.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("Nos","ch19");
        params.put("PID",proid);
        params.put("pageno",""+page);
        params.put("pagesize","100");
        params.put("strtj",searchname);
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.i("=商品搜索列表=","==商品搜索列表ss=="+s);
                // Data is read as a string and parsed a second time to get its "list" array.
                JSONObject  jsonObject=JSONObject.parseObject(s);
                String  State=jsonObject.getString("State");
                JSONObject Dataobject=JSONObject.parseObject(jsonObject.getString("Data").toString());
                // State "1" sends 19 or 401 to the handler, any other State sends 100.
                if (State.equals("1")){
                    // An empty list shows "no matching products" on page 1 and "no more data" on
                    // later pages, then sends 401.
                    if(JSONArray.parseArray(Dataobject.getString("list").toString()).size()==0){
                        if(page==1) {
                            ToastUtils.showMessage(SsresultActivity.this, "没有搜到相关商品");
                        }
                        else
                            ToastUtils.showMessage(SsresultActivity.this, "没有更多数据了");

                        handler.sendEmptyMessage(401);
                    }

                    else {
                        shopresult=Dataobject.getString("list").toString();
                        handler.sendEmptyMessage(19);
                    }
                }else {
                    handler.obtainMessage(100,jsonObject.getString("Message")).sendToTarget();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                // No obj is attached, so the handler shows its default network message.
                handler.sendEmptyMessage(100);
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }
}
