/*
 * Runs the reset-password screen for a phone number received in the "userphone" intent extra.
 * Submit requires two non-empty entries that match after trimming, then posts the phone and the
 * new password. A reply with State "1" goes through the handler, which shows a success toast and
 * closes the screen; any other State shows the server's message, and a network failure shows a
 * toast.
 */
package com.example.administrator.chunhui.activity.login;

import android.app.ProgressDialog;
import android.os.Bundle;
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

import com.alibaba.fastjson.JSONObject;
import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.myutil.AppActivityManag;
import com.example.administrator.chunhui.myutil.AppUtil;
import com.example.administrator.chunhui.myutil.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class PasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText edpassword1,edpassword2;
    private TextView tvtijiao;
    /**
     * phone is read from the intent in initData; result keeps the raw successful reply.
     */
    private String phone="",password="",result="";
    private ProgressDialog dialog;
    private ImageView ivclosewhite;
    /**
     * Message 300 shows the reset-success toast and finishes; message 100 shows the network toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    //没有net
                    ToastUtils.showMessage(PasswordActivity.this,"请检查您的网络....");
                    break;
                case 300:

                    ToastUtils.showMessage(PasswordActivity.this,"重置密码成功");
                    finish();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        if (!AppActivityManag.activityList.contains(this)) {
            AppActivityManag.addActivity(this);
        }
        initView();
        initData();
    }

    private void initData() {
        // getStringExtra returns null if the starting intent did not set "userphone"; that value
        // then goes into the Name parameter as is.
        phone = getIntent().getStringExtra("userphone");
    }

    private void initView() {
        ivclosewhite = (ImageView) findViewById(R.id.ivclosewhite);
        edpassword1 = (EditText) findViewById(R.id.edpassword1);
        edpassword2 = (EditText) findViewById(R.id.edpassword2);
        tvtijiao = (TextView) findViewById(R.id.tvtijiao);
        ivclosewhite.setOnClickListener(this);
        tvtijiao.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivclosewhite:
                finish();
                break;
            case R.id.tvtijiao:
                submit();
                break;
        }
    }
    /**
     * Both fields are trimmed before checking, so leading and trailing spaces do not count. The
     * checks run in order: the first field is not empty, the second is not empty, and the two are
     * equal.
     */
    private void submit() {
        // validate

        String edpasswordString1= edpassword1.getText().toString().trim();
        if (TextUtils.isEmpty(edpasswordString1)) {
            Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        String edpasswordString2= edpassword2.getText().toString().trim();
        if (TextUtils.isEmpty(edpasswordString2)) {
            Toast.makeText(this, "确认新密码", Toast.LENGTH_SHORT).show();
            return;
        }

        // Example: "abc123" and "abc123 " pass because trimming makes them equal, while "abc123"
        // and "abc124" fail.
        if (!edpasswordString1.equals(edpasswordString2)) {
            Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }
        //提交
        updatapass(edpasswordString2);
    }

    /**
     * 修改密码
     */
    private void updatapass(String pass){

        // Posts to AppUtil.MyURL with a 10-second timeout, sending the phone as Name and the new
        // password as Pwd.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10000); // 设置请求超时时间
        RequestParams params = new RequestParams();
        params.put("Nos", "ch33");
        params.put("Name", phone);
        params.put("Pwd", pass);
        client.post(AppUtil.MyURL, params,new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (dialog != null) dialog.dismiss();
                Log.i("==", "==修改密码ss==" + t);
                JSONObject mData = JSONObject.parseObject(t);

                // Only State "1" counts as success; any other State shows the server's Message and
                // leaves the screen open so the user can retry.
                if (mData.getString("State").equals("1")) {
                    result=t;
                    handler.sendEmptyMessage(300);
                } else {
                    ToastUtils.showMessage(PasswordActivity.this, mData.getString("Message"));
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
}
