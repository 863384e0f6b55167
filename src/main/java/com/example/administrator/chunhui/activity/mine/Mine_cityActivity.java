/*
 * Lists the logged-in user's saved addresses and lets the user add, edit or delete one. postdizhi
 * posts the user ID to AppUtil.MyURL, stores the returned JSON array text in dizhiresult and sends
 * message 200. The handler then turns that text into MinedizhiBean rows for the ListView and wires
 * each row's edit and delete icons. Edit and add both open AdddizhiActivity, told apart by the
 * isadd extra. Delete copies the row's AdderID into addressmark before postdizhidelete sends it,
 * then reloads the list on success, and onResume reloads too so the list reflects changes made in
 * the editor.
 */
package com.example.administrator.chunhui.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.adapters.MinedizhiAdapter;
import com.example.administrator.chunhui.beans.MinedizhiBean;
import com.example.administrator.chunhui.myutil.AppActivityManag;
import com.example.administrator.chunhui.myutil.AppUtil;
import com.example.administrator.chunhui.myutil.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 我的地址
 */
public class Mine_cityActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivaddress;
    private ListView listaddress;
    private TextView adddizhi;
    private MinedizhiAdapter minedizhiAdapter;
    private List<MinedizhiBean> minedizhiBeanList;
    /**
     * Raw JSON array text of the last non-empty address list; the click listeners re-parse it by
     * row position, so its order must match the adapter's beans.
     */
    private String dizhiresult="";
    private SharedPreferences sp;
    private SharedPreferences sploginresult;
    /**
     * Stays empty when the Islogin flag is false, and both requests then send an empty UserID.
     */
    private String userID = "";
    /**
     * Written by a row's delete click just before postdizhidelete reads it.
     */
    private String addressmark="";//地址id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_city);
        initView();
        if (!AppActivityManag.activityList.contains(this)) {
            // 将当前页面放入activity管理中。
            AppActivityManag.addActivity(this);
        }
        sp = getSharedPreferences("Islogin", Context.MODE_PRIVATE);
        sploginresult = getSharedPreferences("loginresult", Context.MODE_PRIVATE);
        // The mark field of the saved login JSON is used as the user ID for every request on this
        // page.
        if (sp.getBoolean("Islogin", false) == true) {
            String shilogin = sploginresult.getString("login", "{a,a}");
            JSONObject jbloginresult = JSONObject.parseObject(shilogin);
            userID = jbloginresult.getString("mark");
        }
        postdizhi();

    }

    private void initView() {
        ivaddress = (ImageView) findViewById(R.id.ivaddress);
        listaddress = (ListView) findViewById(R.id.listaddress);
        adddizhi = (TextView) findViewById(R.id.adddizhi);
        ivaddress.setOnClickListener(this);
        adddizhi.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivaddress:
                finish();
                break;
            case R.id.adddizhi:
                Intent intent = new Intent(Mine_cityActivity.this, AdddizhiActivity.class);
                // isadd "add" with empty data asks the editor for a blank new address; edits send
                // "noadd" with the row's JSON instead.
                intent.putExtra("isadd", "add");
                intent.putExtra("data", "");
                startActivity(intent);
                break;
        }
    }

    /**
     * Message 100 reports a network failure; message 200 rebuilds the list from dizhiresult.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    ToastUtils.showMessage(Mine_cityActivity.this, "请检查您的网络....");
                    break;
                case 200:
                    // A new adapter is built each time, so a reload after a delete or an edit
                    // replaces the old rows instead of merging with them.
                    minedizhiBeanList = JSONArray.parseArray(dizhiresult, MinedizhiBean.class);
                    minedizhiAdapter = new MinedizhiAdapter(Mine_cityActivity.this, minedizhiBeanList);
                    listaddress.setAdapter(minedizhiAdapter);
                    // The adapter calls back per row with that row's edit and delete icons, and
                    // the listeners are attached here because they need dizhiresult and this
                    // activity.
                    minedizhiAdapter.setOnClickeditandelete(new MinedizhiAdapter.OnClickeditandelete() {
                        @Override
                        public void editandelete(final int position, ImageView ivedit, ImageView ivde) {
                            ivedit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The row's object is re-read from dizhiresult at click time,
                                    // e.g. position 2 sends the JSON text of the array's third
                                    // element as the data extra.
                                    String re = JSONArray.parseArray(dizhiresult).get(position).toString();
                                    Intent intent = new Intent(Mine_cityActivity.this, AdddizhiActivity.class);
                                    intent.putExtra("isadd", "noadd");
                                    intent.putExtra("data", re);
                                    startActivity(intent);
                                }
                            });
                            ivde.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // AdderID must be stored in the field before postdizhidelete
                                    // runs, since that method reads the field instead of taking an
                                    // argument.
                                    addressmark = JSONArray.parseArray(dizhiresult).getJSONObject(position).getString("AdderID");
                                    postdizhidelete();
                                }
                            });
                        }
                    });

                    break;
            }
        }

        ;
    };

    @Override
    protected void onResume() {
        // Reloading here makes an address added or edited in AdddizhiActivity appear when the user
        // comes back.
        postdizhi();
        super.onResume();
    }

    /**
     * 方法 地址列表
     */
    private void postdizhi() {
        AsyncHttpClient client = new AsyncHttpClient();
        // Timeout of 10000 ms, ten seconds; a timed-out request ends in onFailure and the network
        // toast.
        client.setTimeout(10000);
        RequestParams params = new RequestParams();
        params.put("Nos", "ch5");
        params.put("UserID", userID);
        Log.i("==", "==地址paramsd==" + params);
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String re) {
                super.onSuccess(re);
                Log.i("==", "==地址===" + re);
                JSONObject jsdizhi = JSONObject.parseObject(re);
                String zhuangt = jsdizhi.getString("State");
                // Any State other than "1" is ignored and the list stays as it was.
                if (zhuangt.equals("1")) {
                    JSONObject jsda = JSONObject.parseObject(jsdizhi.getString("Data").toString());
                    // An empty list shows a hint and clears the ListView; dizhiresult keeps its
                    // previous text, but no rows remain to click.
                    if (JSONArray.parseArray(jsda.getString("list").toString()).size() == 0) {
                        ToastUtils.showMessage(Mine_cityActivity.this, "暂无地址请添加");
                        listaddress.setAdapter(null);
                    } else {
                        // The list text is handed over through the handler, so the adapter is
                        // built inside handleMessage rather than here.
                        dizhiresult = jsda.getString("list");
                        handler.sendEmptyMessage(200);
                    }

                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                handler.sendEmptyMessage(100);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 方法 删除地址
     */
    private void postdizhidelete() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10000);
        RequestParams params = new RequestParams();
        params.put("Nos", "Zpp102");
        params.put("AdderID", addressmark);
        params.put("UserID", userID);
        Log.i("==", "==删除地址paramsd==" + params);
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String re) {
                super.onSuccess(re);
                Log.i("==", "==删除地址===" + re);
                JSONObject jsdizhi = JSONObject.parseObject(re);
                String zhuangt = jsdizhi.getString("State");
                // On success the server's Message is shown and the list is fetched again, so the
                // deleted row disappears; if it was the last address, the empty-list branch clears
                // the view.
                if (zhuangt.equals("1")) {
                    ToastUtils.showMessage(Mine_cityActivity.this, jsdizhi.getString("Message").toString());
                    postdizhi();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Failures use the same toast message as the list request.
                handler.sendEmptyMessage(100);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
