/*
 * Shows the user's wallet balance and opens the top-up, details and withdrawal screens. postyue
 * posts "ch3" with the user id. When State is "1", the Data text is stored in datayue and message
 * 300 is sent, and the handler then reads UserMoney into amount and shows it. The balance is
 * requested in onCreate and again in each onResume, so it is fetched again after returning from
 * the other screens. The latest amount is passed to the top-up screen as the "amount" extra.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.activity.mine.minewallet.ChonzhiActivity;
import com.example.administrator.chunhui.activity.mine.minewallet.TixianActivity;
import com.example.administrator.chunhui.activity.mine.minewallet.ZijinActivity;
import com.example.administrator.chunhui.myutil.AppActivityManag;
import com.example.administrator.chunhui.myutil.AppUtil;
import com.example.administrator.chunhui.myutil.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class Mine_walletActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivwallet;
    private TextView tvnum;
    private SharedPreferences sp,sploginresult;
    private LinearLayout llchonzhi, llminxi, lltixian, lladdyhk;
    private SharedPreferences splogin;
    private String userID="";
    /**
     * Empty until the first balance reply is handled, so a top-up tap before that sends an empty
     * "amount".
     */
    private String amount="";
    private String mark="";
    /**
     * Holds the Data JSON text from onSuccess until message 300 parses it on the main thread.
     */
    private String datayue="";
    /**
     * Bound to the main looper. Message 100 shows the network toast and 300 updates the balance
     * text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 100:

                    ToastUtils.showMessage(Mine_walletActivity.this, "请检查您的网络....");
                    break;
                case 300:
                    // For example, Data {"UserMoney":"12.50"} sets amount to "12.50" and shows "¥
                    // 12.50".
                    JSONObject object= JSONObject.parseObject(datayue);
                    amount=object.getString("UserMoney");
                    tvnum.setText("¥ "+amount);

                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_wallet);
        if (!AppActivityManag.activityList.contains(this)) {
            AppActivityManag.addActivity(this);
        }

        // Views are looked up first so tvnum exists before any balance reply can reach the
        // handler.
        initView();
        sp = getSharedPreferences("Islogin", Context.MODE_PRIVATE);

        sploginresult = getSharedPreferences("loginresult", Context.MODE_PRIVATE);
        // If the login flag is false, userID stays empty and the balance request is sent with an
        // empty id.
        if (sp.getBoolean("Islogin", false)) {
            String result = sploginresult.getString("login", "{a,a}");

            JSONObject object = JSONObject.parseObject(result);
            userID = object.getString("mark");
        }

        postyue(userID);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches again each time the screen returns to the foreground, such as after top-up or
        // withdrawal.
        postyue(userID);
    }

    private void initView() {
        ivwallet = (ImageView) findViewById(R.id.ivwallet);
        tvnum = (TextView) findViewById(R.id.tvnum);
        llchonzhi = (LinearLayout) findViewById(R.id.llchonzhi);
        llminxi = (LinearLayout) findViewById(R.id.llminxi);
        lltixian = (LinearLayout) findViewById(R.id.lltixian);
        lladdyhk = (LinearLayout) findViewById(R.id.lladdyhk);
        ivwallet.setOnClickListener(this);
        llchonzhi.setOnClickListener(this);
        llminxi.setOnClickListener(this);
        lltixian.setOnClickListener(this);
        lladdyhk.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view. Ids with no case fall to default and do
        // nothing.
        switch (v.getId()) {
            case R.id.lltixian:
                startActivity(new Intent(Mine_walletActivity.this, TixianActivity.class));
                break;
            case R.id.ivwallet:
                finish();
                break;
            case R.id.llchonzhi:
                Intent intent = new Intent(Mine_walletActivity.this, ChonzhiActivity.class);
                // Passes the last displayed balance string to the top-up screen.
                intent.putExtra("amount",amount);
                startActivity(intent);
                break;
            case R.id.llminxi:
                startActivity(new Intent(Mine_walletActivity.this, ZijinActivity.class));
                break;

            default:
                break;
        }
    }

    private void postyue(String userID) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10000);

        RequestParams params = new RequestParams();
        params.put("Nos", "ch3");
        params.put("UserID", userID);
        Log.i("==", "==params==" + params);
        client.post(AppUtil.MyURL,params,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.i("==", "==拿用户资料修改ss==" + s);
                JSONObject object = JSONObject.parseObject(s);
                // A State other than "1" leaves the balance text as it was, with no message to the
                // user.
                if (object.getString("State").equals("1") ) {
                    datayue=object.getString("Data").toString();
                    handler.sendEmptyMessage(300);
                }

            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                // Transport failures and timeouts only trigger the network toast through the
                // handler.
                handler.sendEmptyMessage(100);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

}
