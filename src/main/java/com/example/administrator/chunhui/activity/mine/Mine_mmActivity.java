/*
 * Changes the logged-in user's password and then refreshes the stored login profile. submit checks
 * the three fields and calls postxgmima, which posts the old and new passwords. The server's
 * Message is shown on every reply, and on State "1" getziliao fetches the profile again. That
 * response is kept in zlresult. Message 300 makes the handler write its Data into the loginresult
 * preferences under login, hide the keyboard and close the page. Network failures from either
 * request go to message 100.
 */
package com.example.administrator.chunhui.activity.mine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.example.administrator.chunhui.myutil.AppActivityManag;
import com.example.administrator.chunhui.myutil.AppUtil;
import com.example.administrator.chunhui.myutil.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 修改密码的类
 */
public class Mine_mmActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivmmback;
    private EditText edpasswordy;
    private EditText edpasswordx;
    private EditText edpasswordx2;
    private TextView tvsubmit;
    /**
     * Filled by submit from the trimmed field text and read later by postxgmima, so submit must
     * run first.
     */
    private String passwordyString = "";
    private String passwordxString = "";
    private String passwordx2String = "";
    private SharedPreferences sp;
    private SharedPreferences sploginresult;
    /**
     * Empty when the Islogin flag is false, and then sent as an empty UserID.
     */
    private String userID = "";
    /**
     * Full profile response text from getziliao, read by the handler's case 300.
     */
    private String zlresult="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_mm);
        if (!AppActivityManag.activityList.contains(this)) {
            // 将当前页面放入activity管理中。
            AppActivityManag.addActivity(this);
        }
        initView();
        sp = getSharedPreferences("Islogin", Context.MODE_PRIVATE);
        sploginresult = getSharedPreferences("loginresult", Context.MODE_PRIVATE);
        if (sp.getBoolean("Islogin", false) == true) {
            String shilogin = sploginresult.getString("login", "{a,a}");
            JSONObject jbloginresult = JSONObject.parseObject(shilogin);
            userID = jbloginresult.getString("mark");
        }

    }

    private void initView() {
        ivmmback = (ImageView) findViewById(R.id.ivmmback);
        edpasswordy = (EditText) findViewById(R.id.edpasswordy);
        edpasswordx = (EditText) findViewById(R.id.edpasswordx);
        edpasswordx2 = (EditText) findViewById(R.id.edpasswordx2);
        tvsubmit = (TextView) findViewById(R.id.tvsubmit);
        ivmmback.setOnClickListener(this);
        tvsubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivmmback:
                finish();
                break;
            case R.id.tvsubmit:
                submit();
                break;
        }
    }

    private void submit() {
        // Trimming means input made only of spaces counts as empty, and spaces around a password
        // are never sent.
        passwordyString = edpasswordy.getText().toString().trim();
        passwordxString = edpasswordx.getText().toString().trim();
        passwordx2String = edpasswordx2.getText().toString().trim();

        // Checks run in field order and stop at the first failure, so only one toast shows per
        // tap.
        if (TextUtils.isEmpty(passwordyString)) {
            Toast.makeText(Mine_mmActivity.this, "原密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(passwordxString)) {
            Toast.makeText(Mine_mmActivity.this, "新密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(passwordx2String)) {
            Toast.makeText(Mine_mmActivity.this, "新密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Compared after trimming: "abc1" and "abc1 " match, while "abc1" and "abc2" show the
        // mismatch toast and send nothing.
        if (!passwordxString.equals(passwordx2String)) {
            Toast.makeText(Mine_mmActivity.this, "新密码两次不一致", Toast.LENGTH_SHORT).show();
            return;
        }
        //密码修改
        postxgmima();
    }

    private void postxgmima() {
        // No timeout is set on this client, so the library default applies, unlike the ten-second
        // profile request.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("Nos", "ch15");
        params.put("UserID", userID);
        params.put("Oldpwd", passwordyString);
        params.put("Newpwd", passwordxString);
        // 参数中含有密码，不写入日志
        Log.i("==", "==修改密码params==");
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String re) {
                super.onSuccess(re);
                Log.i("=修改密码=", "==修改密码ss==" + re);
                JSONObject jsyanz = JSONObject.parseObject(re);
                String zhuangt = jsyanz.getString("State");
                // Message is shown whatever the State, so a rejected old password is reported in
                // the server's own words.
                String messa = jsyanz.getString("Message").toString();
                ToastUtils.showMessage(Mine_mmActivity.this, messa);
                if (zhuangt.equals("1")) {
                    // The profile is fetched again so the stored login data matches the server
                    // after the change.
                    getziliao(userID);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                handler.sendEmptyMessage(100);
            }
        });
    }

    /**
     * 获取个人信息
     */
    private void getziliao(String userID) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10000);
        RequestParams params = new RequestParams();
        params.put("Nos", "ch3");
        // The parameter shadows the field of the same name; the caller passes the field's value.
        params.put("UserID", userID);
        Log.i("==", "==params==" + params);
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String re) {
                super.onSuccess(re);
                Log.i("==", "==拿用户资料修改ss==" + re);
                JSONObject jsaze = JSONObject.parseObject(re);
                String zhuangt = jsaze.getString("State");
                // Only State "1" triggers saving; otherwise the page stays open with the form
                // still filled.
                if (zhuangt.equals("1")) {
                    handler.sendEmptyMessage(300);
                    zlresult = re;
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
     * Message 100 shows the network toast; message 300 stores the profile and leaves the page.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    ToastUtils.showMessage(Mine_mmActivity.this, "请检查您的网络....");
                    break;
                case 300:
                    JSONObject jbzlresult = JSONObject.parseObject(zlresult);
                    SharedPreferences.Editor edit4 = sploginresult.edit();
                    // Data replaces the saved login JSON, which is where this page and the other
                    // pages shown here read the mark used as the user ID.
                    edit4.putString("login", jbzlresult.getString("Data").toString());
                    edit4.commit();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard from the focused view's window before the page
                    // closes.
                    imm.hideSoftInputFromWindow(Mine_mmActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    Mine_mmActivity.this.finish();
                    break;

            }
        }

        ;
    };

}
