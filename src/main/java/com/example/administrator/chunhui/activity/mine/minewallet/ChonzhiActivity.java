/*
 * Lets a logged-in user top up a balance by tapping a preset amount tile or typing an amount,
 * choosing Alipay or WeChat, and submitting. Submit starts a chain of POSTs to AppUtil.MyURL. The
 * "ch39" request returns an order number in its Message field. Then "ch41" (Alipay) or "ch40"
 * (WeChat) fetches the payment parameters for that order, and doAlipay or doWXPay hands them to
 * the payment SDK. The chain shares state through fields: clicks set jine, paytype and zffangshi,
 * the first response sets orderNum for the second request, and payparam holds the fetched
 * parameters. Network failures post message 100 to the handler, which shows a toast.
 */
package com.example.administrator.chunhui.activity.mine.minewallet;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.activity.GousussessActivity;
import com.example.administrator.chunhui.myutil.AppActivityManag;
import com.example.administrator.chunhui.myutil.AppUtil;
import com.example.administrator.chunhui.myutil.Md5Util;
import com.example.administrator.chunhui.myutil.StringUtils;
import com.example.administrator.chunhui.myutil.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tsy.sdk.pay.alipay.Alipay;
import com.tsy.sdk.pay.weixin.WXPay;

import java.util.Date;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 功能：充值页面
 */
public class ChonzhiActivity extends AppCompatActivity implements View.OnClickListener
{
    private ImageView ivchonzhiback;
    private LinearLayout llzfb,llweixin;
    private TextView tvyue,tvjine1,tvjine2,tvjine3,tvjine4,tvjine5,tvjine6,tv_submit;
    private EditText edjine;
    private ImageView ivimage1,ivimage2;
    /**
     * jine holds the chosen preset amount and is emptied when the user focuses the input box, so a
     * typed amount is used instead. amount is the intent extra shown in tvyue. zffangshi is "zfb"
     * or "weixin" and picks the second request. paytype is "1" or "2" and is sent as PayWay.
     * payparam keeps the last payment parameters fetched.
     */
    private String jine="",amount="",zffangshi="",userID="",payparam="",paytype="";
    private SharedPreferences sp,sploginresult;
    /**
     * Written by the ch39 success callback and read by ch40 and ch41, so those requests run only
     * after the first response arrives.
     */
    private String orderNum="";

    /**
     * Built with the no-argument Handler constructor while the activity is created, so it uses the
     * main looper and its messages can touch views and show toasts from network callbacks.
     */
    private Handler handler=new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 100:
                    ToastUtils.showMessage(ChonzhiActivity.this, "请检查您的网络....");
                    break;
                // Shows a success toast, opens GousussessActivity and finishes this screen, so
                // Back does not return to the top-up form.
                case 24:
                    ToastUtils.showMessage(getApplication(), "充值成功");
                     Intent intent=new Intent(ChonzhiActivity.this, GousussessActivity.class);
                    ChonzhiActivity.this.startActivity(intent);
                    finish();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chonzhi);
        // Guards against registering the same instance twice in AppActivityManag.activityList.
        if(!AppActivityManag.activityList.contains(this)){
            AppActivityManag.addActivity(this);//加入到activity管理期
        }

        sp = getSharedPreferences("Islogin",MODE_PRIVATE);
        sploginresult=getSharedPreferences("loginresult",MODE_PRIVATE);

        // userID is read only when the "Islogin" flag is true; otherwise it stays "" and ch39,
        // ch40 and ch41 send an empty UserID.
        if(sp.getBoolean("Islogin",false)){
            userID=JSONObject.parseObject(sploginresult.getString("login","{a,a}")).getString("mark");
        }

        amount=this.getIntent().getStringExtra("amount");

        // initView must run before initData, because initData writes into tvyue, which is bound in
        // initView.
        initView();
        initData();

    }

    // 初始化数据
    private void initData() {
        tvyue.setText(amount);
    }

    //初始化控件
    private void initView()
    {
        ivchonzhiback=(ImageView) findViewById(R.id.ivchonzhiback);
        tvyue=(TextView)findViewById(R.id.tvyue);
        tvjine1=(TextView)findViewById(R.id.tvjine1);
        tvjine2=(TextView)findViewById(R.id.tvjine2);
        tvjine3=(TextView)findViewById(R.id.tvjine3);
        tvjine4=(TextView)findViewById(R.id.tvjine4);
        tvjine5=(TextView)findViewById(R.id.tvjine5);
        tvjine6=(TextView)findViewById(R.id.tvjine6);
        tv_submit=(TextView)findViewById(R.id.tv_submit);
        edjine=(EditText)findViewById(R.id.edjine);
        llzfb=(LinearLayout) findViewById(R.id.llzfb);
        llweixin=(LinearLayout) findViewById(R.id.llweixin);
        ivimage1=(ImageView) findViewById(R.id.ivimage1);
        ivimage2=(ImageView) findViewById(R.id.ivimage2);

        ivchonzhiback.setOnClickListener(this);
        llzfb.setOnClickListener(this);
        llweixin.setOnClickListener(this);
        tvjine1.setOnClickListener(this);
        tvjine2.setOnClickListener(this);
        tvjine3.setOnClickListener(this);
        tvjine4.setOnClickListener(this);
        tvjine5.setOnClickListener(this);
        tvjine6.setOnClickListener(this);
        tv_submit.setOnClickListener(this);

        // Focusing the input box clears the tile highlight and empties jine, so the request at
        // postpayTypeParams falls back to the typed text.
        edjine.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    selectnormal();
                    jine="";
                }
            }
        });
    }

    /* *
    * 函数名称 : onClick
    * 功能描述 : 点击监听方法
    * 参数及说明 : @param v 点击的view
    * 返回值 : void
    */
    @Override
    public void onClick(View v)
    {
        // Every click resets all six tiles first, including clicks on a payment method or submit.
        // Only the tile cases highlight one again. jine itself is not cleared here, so a preset
        // chosen earlier still applies.
        selectnormal();
        switch (v.getId())
        {
            case  R.id.ivchonzhiback:
                finish();
                break;
            // Each tile case highlights itself and stores its fixed amount string; for example,
            // tvjine3 sets jine to "100".
            case R.id.tvjine1:
                tvjine1.setBackground(getResources().getDrawable(R.drawable.text_czselect));
                tvjine1.setTextColor(getResources().getColor(R.color.white));
                jine="30";
                break;
            case R.id.tvjine2:
                tvjine2.setBackground(getResources().getDrawable(R.drawable.text_czselect));
                tvjine2.setTextColor(getResources().getColor(R.color.white));
                jine="50";
                break;
            case R.id.tvjine3:
                tvjine3.setBackground(getResources().getDrawable(R.drawable.text_czselect));
                tvjine3.setTextColor(getResources().getColor(R.color.white));
                jine="100";
                break;
            case R.id.tvjine4:
                tvjine4.setBackground(getResources().getDrawable(R.drawable.text_czselect));
                tvjine4.setTextColor(getResources().getColor(R.color.white));
                jine="200";
                break;
            case R.id.tvjine5:
                tvjine5.setBackground(getResources().getDrawable(R.drawable.text_czselect));
                tvjine5.setTextColor(getResources().getColor(R.color.white));
                jine="500";
                break;
            case R.id.tvjine6:
                tvjine6.setBackground(getResources().getDrawable(R.drawable.text_czselect));
                tvjine6.setTextColor(getResources().getColor(R.color.white));
                jine="1000";
                break;
            // The payment choice sets both the branch key and the PayWay code. Only one of the two
            // tick images stays visible: ivimage1 for Alipay, ivimage2 for WeChat.
            case R.id.llzfb:
                zffangshi="zfb";
                paytype="1";
                ivimage1.setVisibility(View.VISIBLE);
                ivimage2.setVisibility(View.GONE);
                break;
            case R.id.llweixin:
                zffangshi="weixin";
                paytype="2";
                ivimage1.setVisibility(View.GONE);
                ivimage2.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_submit:
                // Submit is rejected only when both the preset and the typed amount are empty. A
                // typed value is not checked to be numeric. When both are present, the preset
                // wins.
                if(StringUtils.isEmpty(jine)&&StringUtils.isEmpty(edjine.getText().toString().trim())){
                    ToastUtils.showMessage(this, "请选择要充值的金额，或者手动输入金额");
                    return;
                }else if(StringUtils.isEmpty(zffangshi)){
                    ToastUtils.showMessage(this, "请选择充值的方式");
                    return;
                }
                postpayTypeParams();
                break;
        }
    }


    /* 方法说明 : 点击其中的一项，恢复到默认状态*/
    public void selectnormal() {
        // Restores every tile to the unselected frame and text colour; callers then highlight at
        // most one tile.
        tvjine1.setBackground(getResources().getDrawable(R.drawable.shape_txt_frame_white_content));
        tvjine2.setBackground(getResources().getDrawable(R.drawable.shape_txt_frame_white_content));
        tvjine3.setBackground(getResources().getDrawable(R.drawable.shape_txt_frame_white_content));
        tvjine4.setBackground(getResources().getDrawable(R.drawable.shape_txt_frame_white_content));
        tvjine5.setBackground(getResources().getDrawable(R.drawable.shape_txt_frame_white_content));
        tvjine6.setBackground(getResources().getDrawable(R.drawable.shape_txt_frame_white_content));
        tvjine1.setTextColor(getResources().getColor(R.color.blanktitle));
        tvjine2.setTextColor(getResources().getColor(R.color.blanktitle));
        tvjine3.setTextColor(getResources().getColor(R.color.blanktitle));
        tvjine4.setTextColor(getResources().getColor(R.color.blanktitle));
        tvjine5.setTextColor(getResources().getColor(R.color.blanktitle));
        tvjine6.setTextColor(getResources().getColor(R.color.blanktitle));
    }

    /* *
    * 函数名称 : postpayTypeParams
    * 功能描述 : 调用支付宝或者微信支付时调用的接口，，，先获取到订单号
    * 返回值 : void
    */
    private void postpayTypeParams()
    {
        //1.创建异步请求的客户端对象
        AsyncHttpClient client = new AsyncHttpClient();
        //2.创建请求参数封装对象
        client.setTimeout(10000);
        // The first step of the payment chain: it asks the server to create an order for the
        // amount and method and to return its number.
        RequestParams params = new RequestParams();
        params.put("Nos", "ch39");
        params.put("UserID", userID);
        // For example, with tile "50" selected and "80" typed, "50" is sent. With no tile and "80"
        // typed, "80" is sent.
        params.put("UserMoney", StringUtils.isEmpty(jine)?edjine.getText().toString().trim():jine);
        params.put("PayWay", paytype);
        Log.i("==", "==地址paramsd=="+params);
        // 3.发送一个Post请求.
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler()
        {
            //请求成功执行的方法
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.i("==", "==地址==="+content);

                try
                {
                    JSONObject resultJson = JSONObject.parseObject(content);
                    // The order number is taken from the Message field and must be stored before
                    // ch40 or ch41 reads it.
                    orderNum = resultJson.getString("Message");
                    // Branches on the method saved at click time. Parse errors are only printed,
                    // so the user sees no message in that case.
                    if(zffangshi.equals("zfb"))
                    {
                        postZFBpayParams();
                    }else if(zffangshi.equals("weixin"))
                    {
                        postWXpayParams();
                    }
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // An HTTP failure or timeout (10 s via setTimeout) reaches the handler as message
                // 100.
                handler.sendEmptyMessage(100);
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });


    }

    /* *
    * 函数名称 : postWXpayParams
    * 功能描述 : 微信充值时向后台获取的参数，。用于拉取微信的支付页面
    * 技术点 :  参数
    * 返回值 : void
    */
    private void postWXpayParams()
    {
        //1.创建异步请求的客户端对象
        AsyncHttpClient client = new AsyncHttpClient();
        //2.创建请求参数封装对象
        client.setTimeout(10000);
        // Asks the server for the WeChat prepay data of orderNum. The whole response body is
        // passed on unparsed.
        RequestParams params = new RequestParams();
        params.put("Nos", "ch40");
        params.put("UserID", userID);
        params.put("OrderNum",orderNum);
        params.put("TypeID", "0");
        Log.i("==", "==地址paramsd=="+params);
        // 3.发送一个Post请求.
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler()
        {
            //请求成功执行的方法
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.i("==", "==地址==="+content);
                // Any exception from doWXPay, such as malformed JSON or a missing field, is caught
                // here and shown as "支付失败".
                payparam=content;
                try
                {
                    doWXPay(payparam);
                }catch(Exception e)
                {
                    e.printStackTrace();
                    ToastUtils.showMessage(ChonzhiActivity.this, "支付失败");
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
    * 函数名称 : postZFBpayParams
    * 功能描述 : 支付宝充值时向后台获取的参数，，用来拉取支付宝的支付页面
    * 技术点 :  参数
    * 返回值 : void
    */
    private void postZFBpayParams()
    {

        // 1.创建异步请求的客户端对象
        AsyncHttpClient client = new AsyncHttpClient();
        // 2.创建请求参数封装对象
        client.setTimeout(10000);
        // Asks the server for the Alipay order string of orderNum.
        RequestParams params = new RequestParams();
        params.put("Nos", "ch41");
        params.put("UserID", userID);
        params.put("OrderNum", orderNum);
        Log.i("==", "==地址paramsd=="+params);
        // 3.发送一个Post请求.
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler()
        {
            //请求成功执行的方法
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.i("==", "==地址==="+content);
                try
                {
                    JSONObject resultJson = JSONObject.parseObject(content);
                    // The order string is expected in the "key" field. An empty or missing value
                    // ends with a failure toast instead of calling the SDK.
                    payparam=resultJson.getString("key");
                    if(!StringUtils.isEmpty(payparam))
                    {
                        // Turns HTML-escaped separators back into plain ones before the SDK gets
                        // the string; for example, "a=1&amp;b=2" becomes "a=1&b=2".
                        payparam=payparam.replaceAll("&amp;", "&");
                        doAlipay(payparam);
                    }else
                    {
                        ToastUtils.showMessage(ChonzhiActivity.this, "支付失败");
                    }
                }catch(Exception e)
                {
                    e.printStackTrace();
                    ToastUtils.showMessage(ChonzhiActivity.this, "支付失败");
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
    * 函数名称 : doWXPay
    * 功能描述 : 进行充值微信操作，，调起微信支付页面
    * 参数及说明 : @param payParamStr 传入调起微信所需要的参数
    * 返回值 : void
    */
    private void doWXPay(String payParamStr) throws Exception
    {

        // Enriches the server JSON with a timestamp in seconds, a partner id and the fixed package
        // value. It signs six fields and copies them, with the sign, into a new object that uses
        // the SDK's key names: nonce_str becomes noncestr and prepay_id becomes prepayid.
        JSONObject object = JSONObject.parseObject(payParamStr);
        // Milliseconds are divided down to whole seconds; for example, 12345678 ms becomes 12345.
        object.put("timestamp", new Date().getTime() / 1000);
        object.put("partnerid", "YOUR_WX_PARTNER_ID");
        object.put("package", "Sign=WXPay");

        // TreeMap keeps its keys in ascending order: appid, noncestr, package, partnerid,
        // prepayid, timestamp. createSign relies on that order to build the string it signs.
        SortedMap<Object, Object> parameter = new TreeMap<Object, Object>();
        parameter.put("appid", object.getString("appid"));
        parameter.put("noncestr", object.getString("nonce_str"));
        parameter.put("package", object.getString("package"));
        parameter.put("partnerid", object.getString("partnerid"));
        parameter.put("prepayid", object.getString("prepay_id"));
        parameter.put("timestamp", object.getString("timestamp"));
        object.put("sign", ChonzhiActivity.createSign(parameter));

        // Only these seven fields go to the SDK, so any other fields from the server response are
        // dropped.
        JSONObject jobject=new JSONObject();
        jobject.put("appid", object.getString("appid"));
        jobject.put("noncestr", object.getString("nonce_str"));
        jobject.put("package", object.getString("package"));
        jobject.put("partnerid", object.getString("partnerid"));
        jobject.put("prepayid", object.getString("prepay_id"));
        jobject.put("timestamp", object.getString("timestamp"));
        jobject.put("sign", object.getString("sign"));

        // init must run before getInstance so that the singleton is set up with the context and
        // app id.
        WXPay.init(getApplicationContext(), "YOUR_WX_APP_ID");
        WXPay.getInstance().doPay(jobject.toString(), new WXPay.WXPayResultCallBack() {

            @Override
            public void onSuccess() {
                // The activity is finished before the toast, which uses the application context so
                // it still shows after the activity closes.
                finish();
                ToastUtils.showMessage(getApplication(), "支付成功");
            }

            @Override
            public void onError(int error_code) {
                // Only codes 1 to 3 show a message; any other code is ignored.
                switch (error_code) {
                    case 1:
                        ToastUtils.showMessage(getApplication(), "未安装微信或微信版本过低");
                        break;
                    case 2:
                        ToastUtils.showMessage(getApplication(), "参数错误");
                        break;
                    case 3:
                        ToastUtils.showMessage(getApplication(), "支付失败");
                        break;
                }
            }

            @Override
            public void onCancel() {
                ToastUtils.showMessage(getApplication(), "支付取消");
            }
        });
    }

    /* *
    * 函数名称 : createSign
    * 功能描述 : 生成微信支付签名：按键名升序拼接非空参数，加上key后做MD5并转大写
    * 参数及说明 : @param parameters 参与签名的参数
    * 返回值 : String
    */
    public static String createSign(SortedMap<Object, Object> parameters) throws Exception {
        // Builds "k=v&" for each entry in the map's sorted order, skipping null or empty values
        // and the "sign" and "key" entries. It then appends "key=" plus the API key, MD5-hashes
        // the result with Md5Util and uppercases it. For example, {appid=A, noncestr=N} gives
        // "appid=A&noncestr=N&key=…" before hashing.
        StringBuffer sb = new StringBuffer();
        // 所有参与传参的参数按照accsii排序（升序）
        for (Map.Entry<Object, Object> entry : parameters.entrySet()) {
            // Keys are cast to String, so a map with a non-String key fails here with
            // ClassCastException.
            String k = (String) entry.getKey();
            Object v = entry.getValue();
            if (null != v && !"".equals(v) && !"sign".equals(k) && !"key".equals(k)) {
                sb.append(k + "=" + v + "&");
            }
        }
        sb.append("key=" + "YOUR_WX_API_KEY");
        String sign = Md5Util.md5Encode(sb.toString()).toUpperCase();
        return sign;
    }

    /**
     * Wraps the order string in the SDK's Alipay object with callbacks that map each outcome to a
     * toast. Only onSuccess closes the screen.
     */
    private void doAlipay(String payParamStr) {
        Alipay alipay = new Alipay(ChonzhiActivity.this, payParamStr,
                new Alipay.AlipayResultCallBack() {
                    @Override
                    public void onSuccess() {
                        finish();
                        ToastUtils.showMessage(getApplication(), "支付成功");
                    }
                    @Override
                    public void onDealing() {
                        Toast.makeText(getApplication(), "支付处理中...", Toast.LENGTH_SHORT)
                                .show();
                    }
                    @Override
                    public void onError(int error_code) {
                        // Codes 1 to 3 get specific messages; any other code falls to the generic
                        // error toast.
                        switch (error_code) {
                            case 1:
                                Toast.makeText(getApplication(), "支付失败:支付结果解析错误",
                                        Toast.LENGTH_SHORT).show();
                                break;

                            case 2:
                                Toast.makeText(getApplication(), "支付错误:支付码支付失败",
                                        Toast.LENGTH_SHORT).show();
                                break;

                            case 3:
                                Toast.makeText(getApplication(), "支付失败:网络连接错误",
                                        Toast.LENGTH_SHORT).show();
                                break;

                            default:
                                Toast.makeText(getApplication(), "支付错误", Toast.LENGTH_SHORT)
                                        .show();
                                break;
                        }
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(getApplication(), "支付取消", Toast.LENGTH_SHORT).show();
                    }
                });
        // The payment starts only here; constructing the Alipay object alone does not launch it.
        alipay.doPay();
    }

}
