/*
 * Lists the products of one category, ten per page, with pull-to-refresh and load-more. The intent
 * supplies the category id (proid) and the title (proidtype). postshoplist posts Nos "hzx19" with
 * PID, pageno, pagesize and strtj, then signals the handler with a message code; the JSON text of
 * a non-empty page is passed along in shopresult. On the UI thread the handler either replaces or
 * extends shoplistBeans and shopAdapter, and then hooks up the adapter's buy callback through
 * huidiao. shoplistBeans and shopAdapter exist only after a first page has arrived with page 1.
 * Tapping a row opens ShopxqActivity; the buy button goes to TijiaoddActivity or DdquerenActivity.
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
import com.example.administrator.chunhui.adapters.ShoptypeAdapter;
import com.example.administrator.chunhui.beans.Shoplis;
import com.example.administrator.chunhui.beans.ShoplistBean;
import com.example.administrator.chunhui.beans.ShouyeanniuBean;
import com.example.administrator.chunhui.myutil.AppActivityManag;
import com.example.administrator.chunhui.myutil.AppUtil;
import com.example.administrator.chunhui.myutil.ToastUtils;
import com.example.administrator.chunhui.myutil.refreshable.NoheadRefreshableView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 更多的商品
 */

public class GenduoActivity extends AppCompatActivity {

    private ImageView ivgdback;
    private TextView tvtitle;
    private NoheadRefreshableView lv_pullfresh;
    private ListView listshop;

    /**
     * One-based page number sent as pageno. A refresh sets it to 1, load-more adds one, and a
     * failed request takes it back one.
     */
    private int page=1;
    /**
     * Nothing in this class assigns it, so strtj is always sent empty from here.
     */
    private String searchname="";
    /**
     * Category id from the "proid" extra, sent as PID on every request.
     */
    private String proID="";
    private String proidtype="";
    private String shoptype="";

    private List<ShoplistBean> shoplistBeans;
    private ShopAdapter shopAdapter;
    private ShoptypeAdapter shoptypeAdapter;
    /**
     * Raw JSON array text of the last non-empty page, handed from the network callback to case 19
     * of the handler.
     */
    private String shopresult="";

    private List<ShouyeanniuBean> shouyegridAdapterList;
    /**
     * Reused for every buy tap; it is cleared first, so it holds only the one item passed to
     * DdquerenActivity.
     */
    private List<Shoplis> shoplis=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genduo);

        if(!AppActivityManag.activityList.contains(this)){
            AppActivityManag.addActivity(this);
        }
        // initView must run first so that tvtitle is found before setText is called on it.
        initView();
        Intent intentfrist=getIntent();
        proID=intentfrist.getStringExtra("proid");
        proidtype=intentfrist.getStringExtra("proidtype");
        tvtitle.setText(proidtype);

        postshoplist(proID);
        //下拉刷新
        lv_pullfresh.setOnRefreshListener(new NoheadRefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes case 19 build a new list and adapter instead of
                // appending to the old ones.
                page = 1;
                postshoplist(proID);
            }
        }, 52);

        lv_pullfresh.setOnLoadListener(new NoheadRefreshableView.OnLoadListener() {
            @Override
            public void onLoad(TextView textView, View view) {
                // The page is advanced before the request. Message 100 steps it back when the
                // request fails; after an empty page no load-more runs until a refresh.
                page++;
                postshoplist(proID);
            }
        });
    }

    private void initView(){
        ivgdback= (ImageView) findViewById(R.id.ivgdback);
        tvtitle= (TextView) findViewById(R.id.tvtitle);
        listshop= (ListView) findViewById(R.id.listshop);
        lv_pullfresh= (NoheadRefreshableView) findViewById(R.id.lv_pullfresh);

        ivgdback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listshop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes shoplistBeans directly, because the adapter was built from that
                // same list.
                String proID=shoplistBeans.get(position).getProID();
                // The product name travels under the key "protype".
                String protype=shoplistBeans.get(position).getProName();
                String pid=shoplistBeans.get(position).getPID();
                Intent intent=new Intent(GenduoActivity.this,ShopxqActivity.class);
                intent.putExtra("proid",proID);
                intent.putExtra("protype",protype);
                intent.putExtra("pid",pid);
                startActivity(intent);
            }
        });
    }

    /**
     * Message codes: 100 means the request failed (or was refused, with the server's Message in
     * obj), 19 means shopresult holds a non-empty page, and 401 means the list came back empty.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 100:
                    // A null obj marks the network-failure path; a String obj is the server's
                    // Message from a refused request.
                    Toast.makeText( GenduoActivity.this,msg.obj==null?"请检查您的网络....":msg.obj.toString(),Toast.LENGTH_SHORT).show();
                    // The page that was not loaded is asked for again by the next load-more.
                    if(page>1){
                        page--;
                    }
                    // Both spinners are stopped because a failure can answer either a refresh or a
                    // load-more.
                    lv_pullfresh.finishRefreshing();
                    lv_pullfresh.finishOnloading();
                    break;
                case 19:
                    // Page 1 replaces the list and the adapter, and later pages append to the same
                    // list. For example, a refresh gives a new adapter with 10 rows, and a
                    // load-more at page 2 grows it to 20 rows.
                    if(page==1){
                        shoplistBeans=JSONArray.parseArray(shopresult,ShoplistBean.class);
                        shopAdapter=new ShopAdapter(GenduoActivity.this,shoplistBeans);
                        listshop.setAdapter(shopAdapter);
                        lv_pullfresh.finishRefreshing();
                    }else{
                        shoplistBeans.addAll(JSONArray.parseArray(shopresult,ShoplistBean.class));

                        shopAdapter.notifyDataSetChanged();
                        lv_pullfresh.finishOnloading();
                    }

                    // Run after every page so the callback is attached to the adapter that is
                    // current, including the new one made for page 1.
                    huidiao();
                    break;
                case 401:
                    lv_pullfresh.noInfor();
                    lv_pullfresh.finishOnloading();
                    // An empty page may answer either a refresh or a load-more, so both states are
                    // ended.
                    lv_pullfresh.finishRefreshing();
                    break;
            }
        }
    };

    //首页商品
    private void postshoplist( final String proid){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("Nos", "hzx19");
        // The category id is sent under the key PID, while pageno and pagesize go as strings.
        params.put("PID", proid);
        params.put("pageno", page+"");
        params.put("pagesize", "10");
        params.put("strtj", searchname);


        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
            }
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.i("=商品列表=","==商品列表ss==" + content);
                JSONObject jsonObject=JSONObject.parseObject(content);
                String state=jsonObject.getString("State");
                // Data is read as text and parsed again into an object, whose list field holds the
                // array for the requested page.
                JSONObject jsonData=JSONObject.parseObject(jsonObject.getString("Data").toString());
                if(state.equals("1")){
                    String ss=jsonData.getString("list").toString();
                    // The list is parsed here only to count its items. Its text is kept so that
                    // case 19 can turn it into beans, and the toast wording depends on whether
                    // this was the first page.
                    if(JSONArray.parseArray(ss).size()==0){
                        if(page==1){
                            ToastUtils.showMessage(GenduoActivity.this,"暂无此类商品");
                        }else{
                            ToastUtils.showMessage(GenduoActivity.this,"没有更多数据了");
                        }
                        handler.sendEmptyMessage(401);
                    }else{
                        shopresult=jsonData.getString("list").toString();

                        handler.sendEmptyMessage(19);
                    }
                }else{
                    // obtainMessage puts the server's Message into obj, so case 100 shows it
                    // instead of the network text.
                    handler.obtainMessage(100,jsonObject.getString("Message")).sendToTarget();
                }

            }
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // No obj is attached, so case 100 falls back to the network toast.
                handler.sendEmptyMessage(100);
            }
        });
    }

    // 加入购物车、立即购买
    public void huidiao(){
        // The adapter calls shopClick with a row position and that row's TextView, and the click
        // listener is placed on that TextView.
        shopAdapter.setOnClickshop(new ShopAdapter.OnClickshop() {
            @Override
            public void shopClick(final int position, TextView tv) {
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // shoplis is created with the field and never set to null, so this only
                        // empties the list left from an earlier tap.
                        if(shoplis!=null){
                            shoplis.clear();
                        }
                        String pname=shoplistBeans.get(position).getProName();
                        String pid=shoplistBeans.get(position).getPID();
                        String proID=shoplistBeans.get(position).getProID();
                        String content=shoplistBeans.get(position).getProFunction();
                        String img=shoplistBeans.get(position).getProImg();
                        String price=shoplistBeans.get(position).getOrdinaryMoney();
                        // Products with PID "42" skip the confirmation page and go straight to
                        // TijiaoddActivity, with the ProID sent as OrderNum and isddID set to "2".
                        if(pid.equals("42")){
                            //到提交订单页面
                            Intent intent=new Intent(GenduoActivity.this,TijiaoddActivity.class);
                            intent.putExtra("price",price);
                            intent.putExtra("OrderNum",proID);
                            intent.putExtra("isddID","2");
                            startActivity(intent);
                        }else{
                            // Any other product is wrapped as a single Shoplis with quantity "1"
                            // and an empty CarID.
                            Shoplis shoplis1=new Shoplis();
                            shoplis1.setName(pname);
                            shoplis1.setContent(content);
                            shoplis1.setImgs(img);
                            shoplis1.setNumber("1");
                            shoplis1.setPrice(price);
                            shoplis1.setProID(proID);
                            shoplis1.setCarID("");
                            shoplis.add(shoplis1);
                            Intent intent=new Intent(GenduoActivity.this,DdquerenActivity.class);
                            Bundle bundle=new Bundle();
                            // The cast works because the list behind shoplis is an ArrayList,
                            // which implements Serializable.
                            bundle.putSerializable("list", (Serializable) shoplis);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }

                    }
                });
            }
        });
    }
}
