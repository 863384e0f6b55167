/*
 * Shows the payment screen for an order passed in by intent (price, order number, and optionally
 * name, phone and address), where the user pays by Alipay, WeChat or account balance. onCreate
 * reads the logged-in user's id from shared preferences and fills the views. onClick records the
 * chosen method in zffangshi; the pay button then sends one of three POST requests to
 * AppUtil.MyURL with the user id and order number. Alipay and WeChat replies go to the payment
 * SDKs through doAlipay and doWXPay, and the balance reply goes through handler. On success each
 * path opens GousussessActivity and finishes this screen.
 */
package com.example.administrator.chunhui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.myutil.AppActivityManag;
import com.example.administrator.chunhui.myutil.AppUtil;
import com.example.administrator.chunhui.myutil.Md5Util;
import com.example.administrator.chunhui.myutil.StringUtils;
import com.example.administrator.chunhui.myutil.ToastUtils;
import com.example.administrator.chunhui.myutil.XiadanActivityManag;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tsy.sdk.pay.alipay.Alipay;
import com.tsy.sdk.pay.weixin.WXPay;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

// 提交子订单界面
public class TijiaoddActivity extends AppCompatActivity implements View.OnClickListener {


    private ImageView ivddqueren_back;
    private SharedPreferences sp;
    private SharedPreferences sploginresult;
    /**
     * Stays empty unless the login flag is set; then it holds the "mark" field of the saved login
     * JSON.
     */
    private String userID = "";
    private LinearLayout llweixin;
    private ImageView ivimage2;
    private LinearLayout llzfb;
    private ImageView ivimage1;
    /**
     * Last payment reply: the raw response body for WeChat and balance, or the unescaped order
     * string for Alipay.
     */
    private String payparam = "";
    private LinearLayout llyezf;
    private ImageView ivimage3;
    /**
     * Selected payment method, one of "zfb", "weixin" or "yezf". It starts as "zfb", so pressing
     * pay without picking a method goes to Alipay.
     */
    private String zffangshi = "zfb";
    private TextView tvzhifu;
    private String price = "";
    /**
     * Order number from the intent, sent with every payment request.
     */
    private String orderNum = "";
    private TextView tvprice;
    private TextView tvnameandphone;
    private TextView tvaddress;
    /**
     * Intent flag; the value "2" hides the contact and address lines in onCreate.
     */
    private String isddID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_tijiaodd);
        // Each activity list is checked first, so the same instance is never listed twice.
        if (!AppActivityManag.activityList.contains(this)) {
            AppActivityManag.addActivity(this);
        }
        if (!XiadanActivityManag.activityList.contains(this)) {
            XiadanActivityManag.addActivity(this);
        }
        initView();
        sp = this.getSharedPreferences("Islogin", Context.MODE_PRIVATE);
        sploginresult = this.getSharedPreferences("loginresult", Context.MODE_PRIVATE);
        // The stored login JSON is parsed only when the login flag is true.
        if (sp.getBoolean("Islogin", false)) {
            String loginresult = sploginresult.getString("login", "{a,a}");
            JSONObject Result1 = JSONObject.parseObject(loginresult);
            userID = Result1.getString("mark");

        }
        final Intent intent = getIntent();
        price = intent.getStringExtra("price");
        orderNum = intent.getStringExtra("OrderNum");
        isddID = intent.getStringExtra("isddID");
        tvprice.setText("¥ " + price);
        // "2" hides both contact lines, and INVISIBLE keeps their space. Any other value shows the
        // address and fills name, phone and address from the intent.
        if (isddID.equals("2")) {
            tvnameandphone.setVisibility(View.INVISIBLE);
            tvaddress.setVisibility(View.INVISIBLE);
        } else {
            tvaddress.setVisibility(View.VISIBLE);
            String name = intent.getStringExtra("name");
            String phone = intent.getStringExtra("phone");
            String address = intent.getStringExtra("address");
            // The name line is removed only when both name and phone are null; with either one
            // present it stays visible.
            if (phone == null && name == null) {
                tvnameandphone.setVisibility(View.GONE);
            } else {
                tvnameandphone.setVisibility(View.VISIBLE);
            }
            tvnameandphone.setText(name + "        " + phone);
            tvaddress.setText(address);
        }
    }

    private void initView() {
        ivddqueren_back = (ImageView) findViewById(R.id.ivddqueren_back);
        tvprice = (TextView) findViewById(R.id.tvprice);
        tvnameandphone = (TextView) findViewById(R.id.tvnameandphone);
        tvaddress = (TextView) findViewById(R.id.tvaddress);
        ivimage1 = (ImageView) findViewById(R.id.ivimage1);
        llzfb = (LinearLayout) findViewById(R.id.llzfb);
        ivimage2 = (ImageView) findViewById(R.id.ivimage2);
        llweixin = (LinearLayout) findViewById(R.id.llweixin);
        tvzhifu = (TextView) findViewById(R.id.tvzhifu);
        llyezf = (LinearLayout) findViewById(R.id.llyezf);
        ivimage3 = (ImageView) findViewById(R.id.ivimage3);

        // The activity handles every click itself, and onClick tells the views apart by id.
        ivddqueren_back.setOnClickListener(this);
        llzfb.setOnClickListener(this);
        llweixin.setOnClickListener(this);
        llyezf.setOnClickListener(this);
        tvzhifu.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivddqueren_back://返回
                finish();
                break;
            // Each method row stores its key in zffangshi and shows only its own check image,
            // hiding the other two.
            case R.id.llzfb://支付宝
                zffangshi = "zfb";
                ivimage1.setVisibility(View.VISIBLE);
                ivimage2.setVisibility(View.GONE);
                ivimage3.setVisibility(View.GONE);

                break;
            case R.id.llweixin://微信
                zffangshi = "weixin";
                ivimage1.setVisibility(View.GONE);
                ivimage2.setVisibility(View.VISIBLE);
                ivimage3.setVisibility(View.GONE);
                break;
            case R.id.llyezf://余额支付
                zffangshi = "yezf";
                ivimage1.setVisibility(View.GONE);
                ivimage2.setVisibility(View.GONE);
                ivimage3.setVisibility(View.VISIBLE);
                break;
            // Pay dispatches on zffangshi to one of the three request methods; an empty value
            // shows a prompt instead.
            case R.id.tvzhifu://支付
                if (zffangshi.equals("") && TextUtils.isEmpty(zffangshi) == true) {
                    ToastUtils.showMessage(TijiaoddActivity.this, "请选择支付方式");
                } else if (zffangshi.equals("zfb")) {
                    postZFBpayParams();
                } else if (zffangshi.equals("weixin")) {
                    postWXpayParams();
                } else if (zffangshi.equals("yezf")) {
                    postyezfParams();
                }
                break;

        }
    }

    /**
     * Pays from the account balance. On State "1" it sends message 24 so handler opens the success
     * screen; otherwise the server's Message is shown. Parse errors are only printed.
     */
    private void postyezfParams() {
        AsyncHttpClient client = new AsyncHttpClient();
        // Each request waits at most 10000 ms; a timeout ends in onFailure.
        client.setTimeout(10000);
        RequestParams params = new RequestParams();
        params.put("Nos", "ch42");
        params.put("UserID", userID);
        params.put("OrderNum", orderNum);
        Log.i("==", "==地址paramsd==" + params);
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.i("==", "==地址===" + content);
                payparam = content;
                try {
                    JSONObject object = JSONObject.parseObject(content);
                    String state = object.getString("State");//1：支付成功
                    String message = object.getString("Message").toString();//message 结果说明
                    if (state.equals("1")) {
                        handler.sendEmptyMessage(24);
                    } else {
                        ToastUtils.showMessage(TijiaoddActivity.this, message);
                    }


                } catch (Exception e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Message 100 makes handler show the network toast; all three requests use the
                // same code.
                handler.sendEmptyMessage(100);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Asks the server for WeChat prepay data with TypeID "0" and passes the whole reply body to
     * doWXPay. Any exception there, such as a reply that is not JSON, shows a payment-failed
     * toast.
     */
    private void postWXpayParams() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10000);
        RequestParams params = new RequestParams();
        params.put("Nos", "ch40");
        params.put("UserID", userID);
        params.put("OrderNum", orderNum);
        params.put("TypeID", "0");//	付款操作（0为微信付款）
        Log.i("==", "==地址paramsd==" + params);
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.i("==", "==地址===" + content);
                payparam = content;
                try {
                    doWXPay(payparam);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showMessage(TijiaoddActivity.this, "支付失败");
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
     * Asks for an Alipay order string, which the reply carries in its "key" field. A missing or
     * empty field, or a parse error, shows a payment-failed toast.
     */
    private void postZFBpayParams() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10000);
        RequestParams params = new RequestParams();
        params.put("Nos", "ch41");
        params.put("UserID", userID);
        params.put("OrderNum", orderNum);
        Log.i("==", "==地址paramsd==" + params);
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.i("==", "==地址===" + content);
                try {
                    JSONObject object = JSONObject.parseObject(content);
                    payparam = object.getString("key");
                    if (!StringUtils.isEmpty(payparam)) {
                        // The order string arrives with HTML-escaped ampersands, and these are
                        // turned back into "&" so the SDK receives plain pairs. For example,
                        // "a=1&amp;b=2" becomes "a=1&b=2".
                        payparam = payparam.replaceAll("&amp;", "&");
                        doAlipay(payparam);
                    } else {
                        ToastUtils.showMessage(TijiaoddActivity.this, "支付失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showMessage(TijiaoddActivity.this, "支付失败");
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
     * 微信支付
     */
    private void doWXPay(String payJson) throws Exception {
        // Builds the WeChat request from the server reply. It reads appid, nonce_str and
        // prepay_id, adds timestamp, partnerid and package, signs the six values and hands them to
        // the WXPay SDK.
        final JSONObject jsonObject = JSONObject.parseObject(payJson);
        // Seconds, not milliseconds: 1234567 ms gives 1234.
        jsonObject.put("timestamp", new Date().getTime() / 1000);
        jsonObject.put("partnerid", "YOUR_WX_PARTNER_ID");
        jsonObject.put("package", "Sign=WXPay");
        // TreeMap keeps keys in ascending order, which createSign relies on, so the order here is
        // appid, noncestr, package, partnerid, prepayid, timestamp. The server names nonce_str and
        // prepay_id are renamed to noncestr and prepayid.
        SortedMap<Object, Object> params = new TreeMap<>();
        params.put("appid", jsonObject.getString("appid"));
        params.put("noncestr", jsonObject.getString("nonce_str"));
        params.put("package", jsonObject.getString("package"));
        params.put("partnerid", jsonObject.getString("partnerid"));
        params.put("prepayid", jsonObject.getString("prepay_id"));
        params.put("timestamp", jsonObject.getString("timestamp"));

        jsonObject.put("sign", createSign(params));

        // The payload sent to the SDK holds the same six fields under the same names used for
        // signing, plus sign.
        JSONObject object = new JSONObject();
        object.put("appid", jsonObject.getString("appid"));
        object.put("noncestr", jsonObject.getString("nonce_str"));
        object.put("package", jsonObject.getString("package"));
        object.put("partnerid", jsonObject.getString("partnerid"));
        object.put("prepayid", jsonObject.getString("prepay_id"));
        object.put("timestamp", jsonObject.getString("timestamp"));
        object.put("sign", jsonObject.getString("sign"));

        // 微信支付
        WXPay.init(getApplicationContext(), "YOUR_WX_APP_ID");
        // init runs before getInstance so the SDK has the context and app id. On success the
        // success screen opens and this one finishes.
        WXPay.getInstance().doPay(object.toString(), new WXPay.WXPayResultCallBack() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent(TijiaoddActivity.this, GousussessActivity.class);
                startActivity(intent);
                finish();
                ToastUtils.showMessage(getApplication(), "支付成功");
            }

            @Override
            public void onError(int error_code) {
                // Codes 1 to 3 each get their own toast; any other code shows nothing.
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

    /**
     * 微信排序签名
     */
    public static String createSign(SortedMap<Object, Object> params) throws Exception {
        // Joins each entry as k=v& in the map's key order, skipping null or empty values and the
        // keys sign and key. It then appends key= and the API key, MD5-hashes the string and
        // upper-cases the result. For {appid=A, noncestr=N} the hashed input is
        // "appid=A&noncestr=N&key=" followed by the API key.
        StringBuffer sb = new StringBuffer();
        Set es = params.entrySet();// 所有参与传参的参数按照accsii排序（升序）
        Iterator it = es.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            // Keys must be Strings; any other key type throws ClassCastException, which reaches
            // the caller through throws Exception.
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
     * 使用支付宝支付
     */
    private void doAlipay(String signedOrderInfo) {
        // Hands the signed order string to the Alipay SDK; doPay starts the payment and the
        // callback reports the outcome.
        new Alipay(this, signedOrderInfo, new Alipay.AlipayResultCallBack() {
            @Override
            public void onSuccess() {
                // Success opens the purchase-success screen and closes this one, the same as the
                // WeChat and balance paths.
                Intent intent = new Intent(TijiaoddActivity.this, GousussessActivity.class);
                startActivity(intent);
                finish();
                ToastUtils.showMessage(getApplication(), "支付成功");
            }

            @Override
            public void onDealing() {
                Toast.makeText(getApplication(), "支付处理中...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int error_code) {
                // Codes 1 to 3 map to specific messages; any other code falls to a generic error
                // toast.
                switch (error_code) {
                    case 1:
                        Toast.makeText(getApplication(), "支付失败:支付结果解析错误", Toast.LENGTH_SHORT).show();
                        break;

                    case 2:
                        Toast.makeText(getApplication(), "支付错误:支付码支付失败", Toast.LENGTH_SHORT).show();
                        break;

                    case 3:
                        Toast.makeText(getApplication(), "支付失败:网络连接错误", Toast.LENGTH_SHORT).show();
                        break;

                    default:
                        Toast.makeText(getApplication(), "支付错误", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onCancel() {
                Toast.makeText(getApplication(), "支付取消", Toast.LENGTH_SHORT).show();
            }
        }).doPay();
    }
    /**
     * Created with the activity on the main thread, so messages 24 and 100 sent from the HTTP
     * callbacks are handled on that thread's looper.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    ToastUtils.showMessage(TijiaoddActivity.this, "请检查您的网络....");
                    break;
                // Balance payment succeeded: show a toast, open the success screen and finish.
                case 24:
                    ToastUtils.showMessage(getApplication(), "支付成功");
                    Intent intent = new Intent(TijiaoddActivity.this, GousussessActivity.class);
                    startActivity(intent);
                    finish();
                    break;

            }


        }
    };


}
