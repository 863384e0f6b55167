/*
 * Withdrawal screen: it loads the user's balance on open, can fill the amount box with the whole
 * balance, and submits a withdrawal request. onCreate reads "mark" from the stored login JSON,
 * then postyue posts "Zpp35". A State of "1" stores the Data JSON in datayue and posts message
 * 300, and the handler reads Amount from it and displays it. posttixian sends mark, BankCard_mark
 * and the typed amount, toasts the server Message, and on State "1" reloads the balance through
 * postyue. postyhklist fetches a bank card list into yhkresult and posts 400. Network failures
 * post message 100.
 */
package com.example.administrator.chunhui.activity.mine.minewallet;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.myutil.AppActivityManag;
import com.example.administrator.chunhui.myutil.AppUtil;
import com.example.administrator.chunhui.myutil.StringUtils;
import com.example.administrator.chunhui.myutil.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 功能：提现界面
 */
public class TixianActivity extends AppCompatActivity implements View.OnClickListener{
    private ImageView ivzijintxback;
    private EditText edtixianyue;
    private ListView listyhk;
    private TextView tvyue,tvallyue,tvsubmit;
    private SharedPreferences sp,splogin;
    /**
     * mark identifies the user in every request. amount is the last balance loaded. datayue and
     * yhkresult hold the raw Data JSON from the balance and card requests. Amonut is the trimmed
     * typed withdrawal amount. BankCard_mark is sent with the withdrawal.
     */
    private String mark="",amount="",datayue="",yhkresult="",Amonut="",BankCard_mark="";

    /**
     * Uses the main looper, so the network callbacks hand results to it before any view is
     * touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 100:
                    ToastUtils.showMessage(TixianActivity.this, "请检查您的网络....");
                    break;
                case  300:
                    // datayue is assigned before message 300 is sent, so it holds the latest Data
                    // JSON. Updating amount here also changes what the "all balance" button
                    // copies.
                    JSONObject obj3 = JSONObject.parseObject(datayue);
                    amount=obj3.getString("Amount");
                    tvyue.setText("可用余额 "+amount+"元");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tixian);
        // Views are bound before postyue starts, because its result is written into tvyue.
        initView();
        if(!AppActivityManag.activityList.contains(this)){
            AppActivityManag.addActivity(this);//加入到activity管理期
        }
        splogin = getSharedPreferences("loginresult", MODE_PRIVATE);
        // Unlike the top-up screen, this does not check the "Islogin" flag and reads "mark" from
        // the stored login JSON directly.
        mark = JSONObject.parseObject(splogin.getString("login", "{a,a}")).getString("mark");
        postyue();//获取账户余额再展示
    }


    private void initView() {
        ivzijintxback = (ImageView) findViewById(R.id.ivzijintxback);
        listyhk = (ListView) findViewById(R.id.listyhk);
        edtixianyue = (EditText) findViewById(R.id.edtixianyue);
        tvyue = (TextView) findViewById(R.id.tvyue);
        tvallyue = (TextView) findViewById(R.id.tvallyue);
        tvsubmit = (TextView) findViewById(R.id.tvsubmit);

        ivzijintxback.setOnClickListener(this);
        tvallyue.setOnClickListener(this);
        tvsubmit.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivzijintxback:
                finish();
                break;
            case R.id.tvallyue:
                // Copies the last loaded balance; before the balance request succeeds, amount is
                // "" and the box is cleared.
                edtixianyue.setText(amount);
                break;
            case R.id.tvsubmit:
                Amonut=edtixianyue.getText().toString().trim();
                // Only emptiness is checked; the amount is not checked to be numeric or within the
                // balance.
                if(TextUtils.isEmpty(Amonut)){
                    Toast.makeText(TixianActivity.this, "edtixianyueString不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                posttixian();
                break;
        }
    }



    /* *
    * 函数名称 : posttixian
    * 功能描述 : 提现
    * 返回值 : void
    */
    private void posttixian()
    {
        //1.创建异步请求的客户端对象
        AsyncHttpClient client = new AsyncHttpClient();
        //2.创建请求参数封装对象
        client.setTimeout(10000);
        RequestParams params = new RequestParams();
        params.put("Nos", "Zpp35");
        params.put("mark", mark);
        params.put("BankCard_mark", BankCard_mark);
        params.put("Amonut", Amonut);
        Log.i("==", "==我的钱包-提现paramsd=="+params);
        // 3.发送一个Post请求.
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler()
        {
            //请求成功执行的方法
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.i("==", "==我的钱包-提现=="+content);
                // An empty body is ignored without any message to the user.
                if(StringUtils.isEmpty(content))
                {
                    return;
                }else
                {
                    JSONObject obj = JSONObject.parseObject(content);
                    String State = obj.getString("State");
                    // The server's Message is shown whatever the State. Only State "1" reloads the
                    // balance, so the displayed figure reflects the withdrawal.
                    ToastUtils.showMessage(TixianActivity.this, obj.getString("Message"));
                    if (State.equals("1"))
                    {
                        postyue();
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

    /* *
    * 函数名称 : postyue
    * 功能描述 : 获取到用户的余额
    * 返回值 : void
    */
    private void postyue()
    {
        //1.创建异步请求的客户端对象
        AsyncHttpClient client = new AsyncHttpClient();
        //2.创建请求参数封装对象
        client.setTimeout(10000);
        RequestParams params = new RequestParams();
        params.put("Nos", "Zpp35");
        params.put("mark", mark);
        Log.i("==", "==我的余额和积分paramsd=="+params);
        // 3.发送一个Post请求.
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler()
        {
            //请求成功执行的方法
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.i("==", "==我的余额和积分=="+content);
                if(StringUtils.isEmpty(content))
                {
                    return;
                }else
                {
                    JSONObject obj = JSONObject.parseObject(content);//一个对象
                    String State = obj.getString("State");
                    // Any State other than "1" leaves the shown balance unchanged and shows
                    // nothing.
                    if (State.equals("1")) {
                        datayue =obj.getString("Data").toString();
                        handler.sendEmptyMessage(300);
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

    /* *
    * 函数名称 : postyhklist
    * 功能描述 : 提现界面 填写银行卡列表
    * 返回值 : void
    */
    private void postyhklist()
    {
        //1.创建异步请求的客户端对象
        AsyncHttpClient client = new AsyncHttpClient();
        //2.创建请求参数封装对象
        client.setTimeout(10000);
        RequestParams params = new RequestParams();
        // Requests the user's bank card list with the same mark used by the other requests.
        params.put("Nos", "Zpp85");
        params.put("mark", mark);
        Log.i("==", "==银行卡列表-paramsd=="+params);
        // 3.发送一个Post请求.
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler()
        {
            //请求成功执行的方法
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.i("==", "==银行卡列表-=="+content);
                if(StringUtils.isEmpty(content))
                {
                    return;
                }else
                {
                    JSONObject obj = JSONObject.parseObject(content);//一个对象
                    String State = obj.getString("State");
                    if (State.equals("1")) {
                        // Stores the card list JSON before message 400 is posted, so a handler of
                        // that message reads the current list.
                        yhkresult =obj.getString("Data").toString();
                        handler.sendEmptyMessage(400);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Failures of this request also surface as the network toast through message 100.
                handler.sendEmptyMessage(100);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }






}
