/*
 * Shows the logged-in user's fund movements. onCreate reads the user id from the saved login
 * reply, finds the views and then calls postzijin, which posts ch44 with that id. On success the
 * callback stores Data's list text in zijinresult and sends message 200. The handler then parses
 * that text into ZijinBean rows, turns each into one line and gives the lines to ShouruAdapter. A
 * failed request sends 100, which only shows a network toast. zijinresult is the state shared
 * between the callback and the handler, so it is always written before 200 is sent.
 */
package com.example.administrator.chunhui.activity.mine.minewallet;

import android.content.Context;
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
import com.example.administrator.chunhui.adapters.ShouruAdapter;
import com.example.administrator.chunhui.beans.ZijinBean;
import com.example.administrator.chunhui.myutil.AppActivityManag;
import com.example.administrator.chunhui.myutil.AppUtil;
import com.example.administrator.chunhui.myutil.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：资金明细. Lists the user's balance movements from ch44, one row each: the ClassName text
 * (what and when) followed by ApplyRefund_mark (the signed amount).
 */
public class ZijinActivity extends AppCompatActivity {
    private ImageView ivzijinback;
    private TextView tv_title;
    private ListView listzijin;
    /**
     * sp holds the Islogin flag; sploginresult holds the saved login reply, whose mark field is
     * the user id.
     */
    private SharedPreferences sp, sploginresult;
    /**
     * userID stays "" when nobody is logged in and is sent that way. zijinresult carries the raw
     * JSON array text from the network callback to the handler.
     */
    private String userID = "", zijinresult = "";
    /**
     * Created with the no-argument constructor during construction on the main thread, so it is
     * bound to the main looper and its messages run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 100: the request failed; nothing else changes.
                case 100:
                    ToastUtils.showMessage(ZijinActivity.this, "请检查您的网络....");
                    break;
                // 200: zijinresult has just been filled with the list text.
                case 200:
                    List<ZijinBean> zijinBeanList = JSONArray.parseArray(zijinresult, ZijinBean.class);
                    // An empty list still continues below, so the adapter is set with no rows
                    // after the toast.
                    if (zijinBeanList.size() == 0) {
                        ToastUtils.showMessage(ZijinActivity.this, "暂无资金明细");
                    }
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < zijinBeanList.size(); i++) {
                        // Joins ClassName and ApplyRefund_mark with four spaces, e.g. "充值" and
                        // "+100" become "充值    +100".
                        list.add(zijinBeanList.get(i).getClassName() + "    " + zijinBeanList.get(i).getApplyRefund_mark());
                    }
                    listzijin.setAdapter(new ShouruAdapter(ZijinActivity.this, list));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zijin);
        if (!AppActivityManag.activityList.contains(this)) {
            AppActivityManag.addActivity(this);
        }
        sp = getSharedPreferences("Islogin", Context.MODE_PRIVATE);
        sploginresult = getSharedPreferences("loginresult", Context.MODE_PRIVATE);
        // The id is read only when the flag is set; otherwise the request goes out with UserID "".
        if (sp.getBoolean("Islogin", false)) {
            String result = sploginresult.getString("login", "{a,a}");
            JSONObject object = JSONObject.parseObject(result);
            // The saved reply's mark value is the id sent as UserID.
            userID = object.getString("mark");
        }
        ivzijinback = (ImageView) findViewById(R.id.ivzijinback);
        tv_title = (TextView) findViewById(R.id.tv_title);
        listzijin = (ListView) findViewById(R.id.listzijin);
        tv_title.setText("资金明细");
        ivzijinback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs after listzijin is found, since the handler sets that view's adapter.
        postzijin();
    }

    private void postzijin() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10000);
        RequestParams params = new RequestParams();
        params.put("Nos", "ch44");
        params.put("UserID", userID);
        Log.i("==", "==资金明细params==" + params);
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.i("==", "==资金明细===" + s);
                JSONObject object = JSONObject.parseObject(s);
                if (object.getString("State").equals("1")) {
                    // Data is parsed again from text, and its list value is kept as unparsed array
                    // text for the handler.
                    zijinresult = JSONObject.parseObject(object.getString("Data")).getString("list");
                    handler.sendEmptyMessage(200);
                } else {
                    // Any other State shows the server's Message text as is.
                    ToastUtils.showMessage(ZijinActivity.this, object.getString("Message"));
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                handler.sendEmptyMessage(100);
            }
        });
    }
}
