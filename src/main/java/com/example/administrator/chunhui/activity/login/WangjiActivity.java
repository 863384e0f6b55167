/*
 * Runs the first step of a forgotten-password flow: the user enters a phone number, requests a
 * verification code, and then enters that code to continue. Tapping the send button checks the
 * number's length, starts a 60-second countdown on the button and sends a GET to AppUtil.MSG plus
 * the number. A response whose state is "1" stores the returned message as the expected code,
 * together with the number it was sent to. Tapping next compares the typed code and the current
 * number with those stored values. Only when both match does it open PasswordActivity with the
 * number and close this screen.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.beans.MsgBean;
import com.example.administrator.chunhui.myutil.AppActivityManag;
import com.example.administrator.chunhui.myutil.AppUtil;
import com.example.administrator.chunhui.myutil.ToastUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class WangjiActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText edphonewj, edyzm;
    private TextView tvsendyzm, tvnext;
    private ImageView ivclosewhite;
    private String edphonewjString = "", edyzmString = "";
    private TimeCount time;
    /**
     * The expected code and the number it was requested for. Both stay null until a request
     * succeeds, so submit rejects any input before then, because a typed string never equals null.
     */
    private String yzm, yzmphone;

    /**
     * Message 100 comes from the request's onFailure and shows the network-error toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    ToastUtils.showMessage(WangjiActivity.this, "请检查您的网络....");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wangji);
        // The activity is added to the shared activity list only if it is not already there, which
        // prevents duplicate entries.
        if(!AppActivityManag.activityList.contains(this)){
            AppActivityManag.addActivity(this);
        }
        initView();
    }

    private void initView() {
        edphonewj = (EditText) findViewById(R.id.edphonewj);
        edyzm = (EditText) findViewById(R.id.edyzm);
        tvsendyzm = (TextView) findViewById(R.id.tvsendyzm);
        tvnext = (TextView) findViewById(R.id.tvnext);
        ivclosewhite = (ImageView) findViewById(R.id.ivclosewhite);
        ivclosewhite.setOnClickListener(this);
        tvsendyzm.setOnClickListener(this);
        tvnext.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvsendyzm:
                edphonewjString = edphonewj.getText().toString().trim();
                if (edphonewjString.equals("")) {
                    ToastUtils.showMessage(WangjiActivity.this, "请填写正确的手机号");
                } else if (edphonewjString.length() != 11) {
                    ToastUtils.showMessage(WangjiActivity.this, "请填写正确的手机号");
                } else {
                    // Each valid tap creates a new timer for 60 seconds with 1-second ticks. The
                    // first tick makes the button unclickable until onFinish runs.
                    time = new TimeCount(60000, 1000);//构造CountDownTimer对象
                    time.start();//开始计时
                    getForgetSendyzm(edphonewjString);
                }
                break;
            case R.id.tvnext:
                submit();
                break;
            case R.id.ivclosewhite:
                finish();
                break;
        }
    }

    private void submit() {
        // validate
        edphonewjString = edphonewj.getText().toString().trim();
        if (TextUtils.isEmpty(edphonewjString)) {
            Toast.makeText(this, "手机号", Toast.LENGTH_SHORT).show();
            return;
        }

        edyzmString = edyzm.getText().toString().trim();
        // Both values must match. If the user edits the number after requesting a code, the code
        // is rejected even when it is correct.
        if(!edyzmString.equals(yzm) || !edphonewjString.equals(yzmphone)){
            Toast.makeText(this, "验证码输入错误", Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(this,PasswordActivity.class);
        intent.putExtra("userphone",edphonewjString);
        startActivity(intent);
        finish();
    }

    private void getForgetSendyzm(String edphonewjString) {
        String url = AppUtil.MSG + edphonewjString;
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(10000);
        httpClient.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                MsgBean msgBean = new Gson().fromJson(content, MsgBean.class);
                if ("1".equals(msgBean.getState())) {
                    yzm = msgBean.getMessage();
                    // The number stored here is the one passed to the request, not the field's
                    // current text, so later edits to the field do not change it.
                    yzmphone = edphonewjString;
                } else {
                    ToastUtils.showMessage(WangjiActivity.this, "验证码获取失败");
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown is cancelled so that its callbacks do not update the button after the
        // activity is gone.
        if (time != null) {
            time.cancel();
        }
    }

    /**
     * Only the seconds remainder is used in the returned text, padded to two digits and followed
     * by the unit. For example, 59 gives "59 秒", and 125 gives 125 % 3600 % 60 = 5, which becomes
     * "05 秒".
     */
    public String FormatMiss(long second) {
        long hours = second / 3600;
        String strhour = hours > 9 ? hours + "" : "0" + hours;
        strhour = strhour + "";
        long mimute = (second % 3600) / 60;
        String strminute = mimute > 9 ? mimute + "" : "0" + mimute;
        strminute = strminute + "";
        long miao = (second % 3600) % 60;
        String strmiao = miao > 9 ? miao + "" : "0" + miao;
        return strmiao + " 秒";
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // When the countdown ends, the button's text changes and it becomes clickable again so
            // a new code can be requested.
            tvsendyzm.setText("重新验证");
            Log.i("==", "0000000000=");
            tvsendyzm.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            tvsendyzm.setClickable(false);
            // Whole seconds are obtained by integer division. For example, 59400 ms becomes 59,
            // which is shown as "59 秒".
            tvsendyzm.setText(FormatMiss(millisUntilFinished / 1000));
        }

    }
}
