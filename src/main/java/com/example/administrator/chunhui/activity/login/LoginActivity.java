/*
 * Runs the login screen, where a phone number, a password and an SMS code fetched earlier are all
 * required. Tapping the code button checks the phone, starts a 60-second countdown on that button
 * and requests a code; a successful reply stores the code together with the phone it was sent to.
 * Tapping login checks the inputs against that stored pair and posts the credentials. A successful
 * login triggers a second request for the user's profile through the handler. The profile's Data
 * is then saved, the Islogin flag is set and the screen closes. Any network failure goes through
 * the same handler to a toast.
 */
package com.example.administrator.chunhui.activity.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tvlohin, tvwangjipassworf, tvregister, tv_yzm;
    private ImageView ivclosewhite;
    private EditText edphone, edpassword, et_yzm;
    private SharedPreferences sp,sploginresult;
    private ProgressDialog dialog;
    /**
     * userID comes from the login reply and feeds the profile request; zlresult holds the raw
     * profile reply until the handler parses it.
     */
    private String edphoneString = "", edpasswordString = "", userID = "", zlresult = "";
    private TimeCount time;
    /**
     * Both stay null until a code request succeeds, so until then submit always rejects the code,
     * because equals(null) is false.
     */
    private String yzm, yzmphone;
    /**
     * Built with no looper argument while the activity is being constructed, so it handles
     * messages on the main thread. Message 100 shows the network toast, 200 starts the profile
     * request, and 300 saves the profile and login state and then finishes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    //没有net
                    ToastUtils.showMessage(LoginActivity.this, "请检查您的网络....");
                    break;
                case 200:

                    //获取用户资料
                    getziliao(userID);
                    break;
                case 300:

                    ToastUtils.showMessage(LoginActivity.this, "登录成功");
                    // Parses the full profile reply stored by getziliao; only its Data part is
                    // kept, as a string under the key "login" in the loginresult preferences.
                    JSONObject object = JSONObject.parseObject(zlresult);
                    SharedPreferences.Editor editor3 = sploginresult.edit();
                    editor3.putString("login",object.getString("Data").toString());
                    editor3.commit();
                    //资料存好后再保存登录状态
                    SharedPreferences.Editor editor2 = sp.edit();
                    editor2.putBoolean("Islogin", true);
                    editor2.commit();
                    // The soft keyboard is hidden before finish so that it does not stay open over
                    // the screen underneath.
                    InputMethodManager imm = (InputMethodManager) LoginActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The contains check keeps the activity from being added to the shared list twice.
        if (!AppActivityManag.activityList.contains(this)) {
            AppActivityManag.addActivity(this);
        }
        initView();
        // Both preference files are opened here; the handler first reads them after a network
        // reply, so they are ready by then.
        sp = getSharedPreferences("Islogin", MODE_PRIVATE);
        sploginresult = getSharedPreferences("loginresult", MODE_PRIVATE);
    }

    private void initView() {
        edphone = (EditText) findViewById(R.id.edphone);
        edpassword = (EditText) findViewById(R.id.edpassword);
        tvlohin = (TextView) findViewById(R.id.tvlohin);
        tvwangjipassworf = (TextView) findViewById(R.id.tvwangjipassworf);
        tvregister = (TextView) findViewById(R.id.tvregister);
        ivclosewhite = (ImageView) findViewById(R.id.ivclosewhite);
        et_yzm = (EditText) findViewById(R.id.et_yzm);
        tv_yzm = (TextView) findViewById(R.id.tv_yzm);
        ivclosewhite.setOnClickListener(this);
        tvlohin.setOnClickListener(this);
        tvwangjipassworf.setOnClickListener(this);
        tvregister.setOnClickListener(this);
        tv_yzm.setOnClickListener(this);
    }

    /**
     * Checks run in this order, each returning with its own toast: phone not empty, password not
     * empty, then the entered code and phone must equal the pair stored by the last successful
     * code request. For example, if a code was sent to one number and the user then edits the
     * phone field, the login is refused.
     */
    private void submit() {
        // validate
        edphoneString = edphone.getText().toString().trim();
        // The code text is not trimmed, unlike the phone and password, so a trailing space makes
        // the match fail.
        String strs = et_yzm.getText().toString();
        if (TextUtils.isEmpty(edphoneString)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }

        edpasswordString = edpassword.getText().toString().trim();
        if (TextUtils.isEmpty(edpasswordString)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!strs.equals(yzm) || !edphoneString.equals(yzmphone)) {
            Toast.makeText(this, "验证码输入错误", Toast.LENGTH_LONG).show();
            return;
        }
        //提交
        postlogin();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivclosewhite:
                finish();
                break;
            case R.id.tvlohin:
                submit();
                break;
            case R.id.tvwangjipassworf:
                startActivity(new Intent(LoginActivity.this, WangjiActivity.class));
                break;
            case R.id.tvregister:
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                break;
            case R.id.tv_yzm:
                // The phone is accepted only if it is exactly 11 characters after trimming; the
                // characters themselves are not checked.
                String phones = edphone.getText().toString().trim();
                if (phones.equals("")) {
                    ToastUtils.showMessage(LoginActivity.this, "请填写正确的手机号");
                    return;
                }
                if (phones.length() != 11) {
                    ToastUtils.showMessage(LoginActivity.this, "请填写正确的手机号");
                    return;
                }
                // The countdown starts before the request is sent, so the button stays locked for
                // 60 seconds even if the request fails.
                time = new TimeCount(60000, 1000);//构造CountDownTimer对象
                time.start();
                getForgetSendyzm(phones);
                break;
        }
    }

    /**
     * 登录
     */
    private void postlogin() {

        // Posts to AppUtil.MyURL with a 10-second timeout; the reply is JSON whose State of "1"
        // means success.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10000); //设置请求超时时间
        RequestParams params = new RequestParams();
        params.put("Nos", "ch2");
        params.put("Name", edphoneString);
        params.put("Pwd", edpasswordString);
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.i("==", "==登录ss==" + t);
                JSONObject mData = JSONObject.parseObject(t);
                if (mData.getString("State").equals("1")) {
                    // Data is itself parsed as a JSON object, and its "mark" value becomes the
                    // user ID for the profile request.
                    JSONObject js = JSONObject.parseObject(mData.getString("Data").toString());
                    userID = js.getString("mark");
                    handler.sendEmptyMessage(200);
                } else {
                    // On any other State, the server's Message text is shown and the flow stops.
                    ToastUtils.showMessage(LoginActivity.this, mData.getString("Message"));
                }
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

    /**
     * Requests the profile for the given ID; a reply with State "1" makes the handler save the
     * profile and finish the screen.
     */
    private void getziliao(String id) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10000); // 设置请求超时时间
        RequestParams params = new RequestParams();
        params.put("Nos", "ch3");
        params.put("UserID", id);
        Log.i("==", "==params==" + params);
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (dialog != null) dialog.dismiss();
                Log.i("==", "==拿用户资料ss==" + t);
                JSONObject mData = JSONObject.parseObject(t);
                if (mData.getString("State").equals("1")) {
                    // The raw reply is stored in zlresult, where the 300 branch of the handler
                    // reads it.
                    handler.sendEmptyMessage(300);
                    zlresult = t;
                } else {
                    ToastUtils.showMessage(LoginActivity.this, mData.getString("Message"));
                }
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
        // Cancelling the timer stops its callbacks from touching the button after the activity is
        // gone.
        if (time != null) {
            time.cancel();
        }
    }

    /**
     * On each one-second tick it keeps the code button disabled and shows the seconds left; when
     * time runs out it re-enables the button and shows a retry label.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            tv_yzm.setText("重新验证");
            tv_yzm.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            tv_yzm.setClickable(false);
            // Integer division truncates, so 59500 ms left shows as 59.
            tv_yzm.setText(FormatMiss(millisUntilFinished / 1000));
        }
    }

    /**
     * Takes whole seconds, strips off whole hours and then whole minutes, and returns only the
     * remaining seconds, padded to two digits, with a suffix. For example, 65 gives s1 = 1 and s =
     * 5, which becomes "05 秒"; 59 gives "59 秒".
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
     * Sends a GET to AppUtil.MSG with the phone appended and parses the reply into MsgBean with
     * Gson. When State is "1", the Message field is taken as the code.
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
                    ToastUtils.showMessage(LoginActivity.this, "验证码获取失败");
                } else {
                    yzm = msg.getMessage();
                    // Storing the phone with the code ties the code to the number it was sent to,
                    // which submit checks.
                    yzmphone = phone;
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                // A failed request shows the network toast, but yzm and yzmphone keep their
                // earlier values.
                handler.sendEmptyMessage(100);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

}
