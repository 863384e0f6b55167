/*
 * Runs the registration screen. The user requests an SMS code for a phone number, which starts a
 * 60-second countdown on the send button and stores the returned code together with that phone.
 * Submit checks the phone, the password length, the code against the stored pair, and the
 * agreement checkbox, then posts the phone and password. A reply with State "1" makes the handler
 * finish the screen, and the server's message is shown in every case.
 */
package com.example.administrator.chunhui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.beans.MsgBean;
import com.example.administrator.chunhui.myutil.AppActivityManag;
import com.example.administrator.chunhui.myutil.AppUtil;
import com.example.administrator.chunhui.myutil.ToastUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView tvnext,tvsendyzm,tvhuiyuan,tvyinsi;
    private EditText edphone,edyzm,edpassword;
    private CheckBox checkbox;
    private TimeCount time;
    /**
     * yzm and yzmphone stay null until a code request succeeds; submit compares the entered code
     * and phone with them.
     */
    private String edphoneString="",edyzmString="",edpasswordString="",yzm,yzmphone;
    private ListView listshouru;
    /**
     * Mirrors the checkbox state, and submit only sends the request when it is true; it starts out
     * false.
     */
    private boolean isregiser=false;
    private ImageView ivclosewhite;
    /**
     * Message 200 closes the screen after a successful registration; message 100 shows the network
     * toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    //没有net
                    ToastUtils.showMessage(RegisterActivity.this,"请检查您的网络....");
                    break;
                case 200:
                    finish();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        if (!AppActivityManag.activityList.contains(this)) {
            AppActivityManag.addActivity(this);
        }
        initView();

    }

    private void initView() {
        ivclosewhite = (ImageView) findViewById(R.id.ivclosewhite);
        edphone = (EditText) findViewById(R.id.edphone);
        edpassword = (EditText) findViewById(R.id.edpassword);
        edyzm = (EditText) findViewById(R.id.edyzm);
        tvsendyzm = (TextView) findViewById(R.id.tvsendyzm);
        tvnext = (TextView) findViewById(R.id.tvnext);
        checkbox = (CheckBox) findViewById(R.id.checkbox);
        tvhuiyuan = (TextView) findViewById(R.id.tvhuiyuan);
        tvyinsi = (TextView) findViewById(R.id.tvyinsi);
        ivclosewhite.setOnClickListener(this);
        tvsendyzm.setOnClickListener(this);
        tvnext.setOnClickListener(this);
        tvhuiyuan.setOnClickListener(this);
        tvyinsi.setOnClickListener(this);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChoose) {
                if(isChoose){//勾选即表示同意协议
                    isregiser=true;
                }else{
                    isregiser=false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivclosewhite:
                finish();
                break;
            case R.id.tvsendyzm:
                // Only an empty phone is refused here, and it is refused silently with no toast;
                // the length and characters are not checked before the code is requested.
                edphoneString=edphone.getText().toString().trim();
                if (edphoneString.equals("")){
                    return;
                }
                // The countdown starts before the request, so the button is locked for 60 seconds
                // whatever the outcome.
                time = new TimeCount(60000, 1000);//构造CountDownTimer对象
                time.start();
                getForgetSendyzm(edphoneString);

                break;
            case R.id.tvnext:
                submit();
                break;
            case R.id.tvhuiyuan:
            // Both the member-terms link and the privacy link open the same web screen.
            case R.id.tvyinsi:
                startActivity(new Intent(RegisterActivity.this,Web2Activity.class));
                break;
        }
    }

    /**
     * All three fields are trimmed first. The checks then run in order: phone not empty, password
     * length, code and phone matching the stored pair, and the agreement box ticked. Each failure
     * shows its own message and returns.
     */
    private void submit() {
        // validate
        edpasswordString= edpassword.getText().toString().trim();
        edyzmString=edyzm.getText().toString().trim();
        edphoneString=edphone.getText().toString().trim();
        if (TextUtils.isEmpty(edphoneString)) {
            Toast.makeText(this, "手机号不符合规范", Toast.LENGTH_SHORT).show();
            return;
        }

            // Accepts lengths from 7 to 17 inclusive: 6 or 18 characters are rejected, while 7 or
            // 17 pass.
            if (edpasswordString.length() < 7 || edpasswordString.length() > 17) {
                ToastUtils.showMessage(this, "密码不符合规范");
                return;
            }
            //提交
            if (!edyzmString.equals(yzm) || !edphoneString.equals(yzmphone)) {
                Toast.makeText(this, "验证码输入错误", Toast.LENGTH_LONG).show();
                return;
            }
            if (isregiser) {
                getzhuc();
            } else {
                ToastUtils.showMessage(RegisterActivity.this, "请同意协议");
            }
    }

    /**注册
     */
    private void getzhuc(){

        // Posts to AppUtil.MyURL with a 10-second timeout, sending the phone as Name and the
        // password as Pwd.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10000); // 设置请求超时时间
        RequestParams params = new RequestParams();
        params.put("Nos", "ch1");
        params.put("Name", edphoneString);
        params.put("Pwd", edpasswordString);
        client.post(AppUtil.MyURL, params,new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.i("==", "==注册ss==" + t);
                JSONObject mData = JSONObject.parseObject(t);

                // Success only queues the finish through the handler; the toast below runs on
                // every reply, so the user sees the server's Message whether or not registration
                // succeeded.
                if (mData.getString("State").equals("1")) {
                    handler.sendEmptyMessage(200);
                }
                ToastUtils.showMessage(RegisterActivity.this, mData.getString("Message"));
            }


            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                handler.sendEmptyMessage(100);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the timer from updating the button after the activity is destroyed.
        if (time != null) {
            time.cancel();
        }
    }

    /**
     * Disables the send button and shows the seconds left on each one-second tick; when time runs
     * out it re-enables the button with a retry label.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            tvsendyzm.setText("重新验证");
            tvsendyzm.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            tvsendyzm.setClickable(false);
            // Whole seconds are passed in, so for example 42800 ms left shows as 42.
            tvsendyzm.setText(FormatMiss(millisUntilFinished / 1000));
        }
    }

    /**
     * Takes whole seconds, removes whole hours and then whole minutes, and returns only the
     * remaining seconds as two digits with a suffix; 61 becomes "01 秒" and 9 becomes "09 秒".
     */
    public String FormatMiss(long s) {// 没*1000,传入时就已经是秒
        String hour = "", minute = "", second = "";// 时分秒
        long yushu = 0;
        hour = s / 3600 > 9 ? s / 3600 + "" : "0" + s / 3600;
        int s1 = 0;
        yushu = s / 3600;// 小时数
        s = s - yushu * 3600; // 减去时的秒数

        s1 = (int) s / 60;
        minute = s / 60 > 9 ? s / 60 + "" : "0" + s / 60; // 还剩分钟数
        s = s - s1 * 60;// 减去分钟的秒数

        second = s > 9 ? s + "" : "0" + s;
        return second + " 秒";
    }

    /**
     * Sends a GET to AppUtil.MSG with the phone appended and parses the reply into MsgBean; a
     * State of "1" means the Message field is the code.
     */
    private void getForgetSendyzm(String phone) {
        String url = AppUtil.MSG + phone;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10000); // 设置请求超时时间
        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Gson gson = new Gson();
                MsgBean msg = gson.fromJson(t, MsgBean.class);
                if (!"1".equals(msg.getState())) {
                    ToastUtils.showMessage(RegisterActivity.this, "验证码获取失败");
                } else {
                    yzm = msg.getMessage();
                    // The phone is stored with the code so that submit can reject a code used with
                    // a different number.
                    yzmphone = phone;
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                // On failure only the network toast is shown; any code stored earlier stays valid
                // for submit.
                handler.sendEmptyMessage(100);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
