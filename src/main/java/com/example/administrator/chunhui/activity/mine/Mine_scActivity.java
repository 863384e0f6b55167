/*
 * Lists the user's favourites ten at a time, with pull-to-refresh, load-more and a per-row cancel
 * action. postminesc posts "ch13" with the user id and the current page, stores the raw list JSON
 * in scresult and sends message 200. The handler then rebuilds the list for page 1 or appends to
 * it for later pages. Tapping a row's cancel text calls postqxsc, which posts "ch14" with that
 * row's CollID and removes the row when the server replies with State "1". The fields page,
 * scresult and minescBeanList are shared between the network callbacks and the handler.
 */
package com.example.administrator.chunhui.activity.mine;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import com.example.administrator.chunhui.adapters.MinescAdapter;
import com.example.administrator.chunhui.beans.MinescBean;
import com.example.administrator.chunhui.myutil.AppActivityManag;
import com.example.administrator.chunhui.myutil.AppUtil;
import com.example.administrator.chunhui.myutil.ToastUtils;
import com.example.administrator.chunhui.myutil.refreshable.NoheadRefreshableView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class Mine_scActivity extends AppCompatActivity {
    private ImageView ivscback;
    private ListView listsc;
    private MinescAdapter minescAdapter;
    private NoheadRefreshableView lv_pullfresh;
    private List<MinescBean> minescBeanList;
    private  SharedPreferences sp,sploginresult;
    /**
     * One-based page number. Refresh sets it to 1 and each load-more adds one before the request
     * is sent.
     */
    private int page=1;
    /**
     * Holds the JSON array text from onSuccess until the handler parses it for message 200.
     */
    private  String scresult="";
    private String userID="";
    public ProgressDialog dialog;
    /**
     * Bound to the main looper, so list and view changes run on the UI thread. Message 100 means a
     * network error, 200 means list data is ready in scresult, and 201 means there is nothing more
     * to load.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    Toast.makeText(Mine_scActivity.this, "请检查您的网络....", Toast.LENGTH_SHORT).show();
                    break;
                case 200:
                    // Page 1 replaces both the list and the adapter, so a refresh drops every row
                    // loaded before.
                    if (page == 1) {
                        minescBeanList = JSONArray.parseArray(scresult, MinescBean.class);
                        minescAdapter = new MinescAdapter(Mine_scActivity.this, minescBeanList);
                        listsc.setAdapter(minescAdapter);
                        minescAdapter.notifyDataSetChanged();
                        lv_pullfresh.finishRefreshing();
                    } else {
                        // Later pages append. For example, page 3 adds items 21 to 30 to the 20
                        // already shown, and the existing adapter is only notified.
                        List<MinescBean> s = JSONArray.parseArray(scresult, MinescBean.class);
                        minescBeanList.addAll(s);
                        minescAdapter.notifyDataSetChanged();
                        lv_pullfresh.finishOnloading();
                    }
                    // The listener is set again after each data message. The adapter calls quxiao
                    // with a row position and that row's cancel TextView, and a click handler is
                    // attached to that view.
                    minescAdapter.setOnClickequxiao(new MinescAdapter.OnClickequxiao() {
                        @Override
                        public void quxiao(final int i, TextView tvqx) {
                            tvqx.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // CollID is read when the click happens, so it is taken from
                                    // the list as it stands at that moment.
                                    String CollID=minescBeanList.get(i).getCollID();
                                    postqxsc(CollID,i);
                                }
                            });

                        }
                    });


                    break;
                case 201:
                    // Stops both the refresh and the load indicators, whichever one started the
                    // request.
                    lv_pullfresh.noInfor();
                    lv_pullfresh.finishOnloading();
                    lv_pullfresh.finishRefreshing();

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_sc);
        if (!AppActivityManag.activityList.contains(this)) {
            AppActivityManag.addActivity(this);
        }
        /**获取登陆状态,读取后台用户记录信息*/
        sp = getSharedPreferences("Islogin", Context.MODE_PRIVATE);

        sploginresult = getSharedPreferences("loginresult", Context.MODE_PRIVATE);
        // Same login lookup as the other screens. If the flag is false, userID stays empty and is
        // still sent.
        if (sp.getBoolean("Islogin", false)) {
            String result = sploginresult.getString("login", "{a,a}");

            JSONObject object = JSONObject.parseObject(result);
            userID = object.getString("mark");
        }
        // The views must exist before the first request and before listeners are attached to
        // lv_pullfresh and listsc.
        initView();
        postminesc();
        lv_pullfresh.setOnRefreshListener(new NoheadRefreshableView.PullToRefreshListener() {

            @Override
            public void onRefresh() {
                page = 1;
                postminesc();
            }
        }, 51);
        lv_pullfresh.setOnLoadListener(new NoheadRefreshableView.OnLoadListener() {
            @Override
            public void onLoad(TextView tvJiazai, View pbloading) {
                // Incremented before the request so the new value goes into "pageno".
                page++;
                postminesc();

            }
        });

        listsc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    private void initView() {
        ivscback = (ImageView) findViewById(R.id.ivscback);
        listsc = (ListView) findViewById(R.id.listsc);
        lv_pullfresh = (NoheadRefreshableView) findViewById(R.id.lv_pullfresh);
        ivscback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    private void postminesc() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10000);
        RequestParams params = new RequestParams();
        params.put("Nos", "ch13");
        params.put("UserID", userID);
        // With pagesize fixed at "10", page n asks for items 10(n-1)+1 to 10n.
        params.put("pageno", page + "");
        params.put("pagesize", "10");

        Log.i("==", "==收藏列表paramsd==" + params);
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.i("==", "==收藏列表===" + s);
                JSONObject object = JSONObject.parseObject(s);
                // Data is read before State is checked. It is parsed only on success.
                String state = object.getString("State");
                String data = object.getString("Data");
                if (state.equals("1")) {
                    JSONObject object2 = JSONObject.parseObject(data);
                     // The "list" field is kept as raw text and turned into MinescBean objects in
                     // the handler.
                     scresult = object2.getString("list");
                    handler.sendEmptyMessage(200);
                }else{
                    // On a non-"1" State the server's Message is shown, and both indicators are
                    // stopped here without a message to the handler.
                    ToastUtils.showMessage(Mine_scActivity.this,object.getString("Message"));
                    lv_pullfresh.finishRefreshing();
                    lv_pullfresh.finishOnloading();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                // The page that failed is asked for again by the next load.
                if (page > 1) {
                    page--;
                }
                lv_pullfresh.finishRefreshing();
                lv_pullfresh.finishOnloading();
                // The indicators stop here, and the handler only shows the network toast.
                handler.sendEmptyMessage(100);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });


    }
    private void postqxsc(final String CollID ,final int i) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10000);
        RequestParams params = new RequestParams();
        params.put("Nos", "ch14");
        // Exactly one collection id is sent under "ids".
        params.put("ids", CollID);

        Log.i("==", "==取消收藏paramsd==" + params);
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.i("==", "==取消收藏===" + s);
                JSONObject object = JSONObject.parseObject(s);
                String state = object.getString("State");

                if (state.equals("1")) {
                    // The list may have been reloaded since the tap: the row goes only if it is still at i.
                    if (i < minescBeanList.size() && CollID.equals(minescBeanList.get(i).getCollID())) {
                        minescBeanList.remove(i);
                    }
                    // The adapter is notified even when no row was removed, so the view redraws
                    // from the current list.
                    minescAdapter.notifyDataSetChanged();
                    ToastUtils.showMessage(Mine_scActivity.this,"取消成功");
                }else{
                    ToastUtils.showMessage(Mine_scActivity.this,object.getString("Message"));
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                // A failed cancel only shows the network toast, and the list is left unchanged.
                handler.sendEmptyMessage(100);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });


    }

}
