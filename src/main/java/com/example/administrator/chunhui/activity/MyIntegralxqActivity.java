/*
 * Shows a points-exchange product's detail page in a WebView and drives the exchange of that
 * product. On create it reads the logged-in user's mark from preferences and the product ids from
 * the launching intent, then posts a detail request; the response's Data reaches the Handler,
 * which loads its retUrl. Tapping the buy bar opens a confirm popup if logged in, or the login
 * popup if not. Confirming opens an address popup and fetches the user's addresses into it.
 * Picking an address and tapping its button posts the exchange, and on success the returned retUrl
 * goes to the success screen. Network callbacks store results in fields and post message codes,
 * and the Handler does the parsing and view updates.
 */
package com.example.administrator.chunhui.activity;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.activity.mine.AdddizhiActivity;
import com.example.administrator.chunhui.adapters.MyIntegral_dizhi_popAdapter;
import com.example.administrator.chunhui.beans.MinedizhiBean;
import com.example.administrator.chunhui.beans.Shoplis;
import com.example.administrator.chunhui.myutil.AppUtil;
import com.example.administrator.chunhui.myutil.Loginpopup;
import com.example.administrator.chunhui.myutil.StringUtils;
import com.example.administrator.chunhui.myutil.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class MyIntegralxqActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivxqback;
    private TextView tvtitleshop;
    private WebView webviewxq;
    private LinearLayout llgoumia;
    private View viewline;
    private PopupWindow pop;
    /**
     * sp holds the "Islogin" flag; sploginresult holds the saved login JSON whose "mark" becomes
     * userID.
     */
    private SharedPreferences sp, sploginresult;
    private String proid = "", pid = "";
    private String result = "", protype = "";
    /**
     * Sent as UserID in every request; it stays "0" when the user is not logged in.
     */
    private String userID = "0";
    private List<Shoplis> shoplis = new ArrayList<>();
    public ProgressDialog dialog;
    /**
     * Raw Data string of the detail response, written by postprosub just before message 24 is
     * posted.
     */
    private String xqresult = "0";
    private JSONObject xqresultjson;
    private String cardState = "0";
    /**
     * JSON array text of the address list, written by postdizhi just before message 200 is posted.
     */
    private String dizhiresult = "";
    /**
     * Message codes: 24 means detail loaded, 100 means the address request failed, 200 means the
     * address list is ready, and 36 means the exchange succeeded. Each case reads a field that the
     * sender must assign before calling sendEmptyMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 24:
                    xqresultjson = JSONObject.parseObject(xqresult);
                    String retUrl = xqresultjson.getString("retUrl");
                    webviewxq.loadUrl(retUrl);

                    break;
                case 100:
                    Toast.makeText(MyIntegralxqActivity.this, "请检查您的网络....", Toast.LENGTH_SHORT).show();
                    break;

                case 200:
                    // Builds a new list and adapter on every reload, so a row highlighted in the
                    // old adapter is not kept. listdizhi must already exist, which holds because
                    // the confirm button calls showaddress before postdizhi.
                    minedizhiBeanList = JSONArray.parseArray(dizhiresult, MinedizhiBean.class);
                    myIntegral_dizhi_popAdapter = new MyIntegral_dizhi_popAdapter(MyIntegralxqActivity.this, minedizhiBeanList);
                    listdizhi.setAdapter(myIntegral_dizhi_popAdapter);
                    break;
                case 36:
                    // result holds the retUrl that postjf stored before posting 36.
                    Intent intent = new Intent(MyIntegralxqActivity.this, IntegralExchangesussessActivity.class);
                    intent.putExtra("successurl", result);
                    startActivity(intent);
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myintegralxq);
        initView();

        sp = getSharedPreferences("Islogin", MODE_PRIVATE);
        sploginresult = getSharedPreferences("loginresult", MODE_PRIVATE);
        if (sp.getBoolean("Islogin", false)) {
            // Reached only when Islogin is true; the stored login JSON's mark identifies the user
            // to the server.
            String result = sploginresult.getString("login", "{a,a}");
            JSONObject object = JSONObject.parseObject(result);
            userID = object.getString("mark");
        }

        // proid is sent with the detail and exchange requests, protype becomes the title, and pid
        // only controls the divider below.
        Intent intent = getIntent();
        proid = intent.getStringExtra("proid");
        protype = intent.getStringExtra("protype");
        pid = intent.getStringExtra("pid");
        tvtitleshop.setText(protype);
        Log.i("==", "==proid=" + proid);
        Log.i("==", "==pid=" + pid);


        // 设置属性
        WebSettings webSettings = webviewxq.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setJavaScriptEnabled(true);
        webviewxq.setWebChromeClient(new WebChromeClient());

        // pid must be present in the intent, since equals is called on it; the value "42" hides
        // the divider line.
        if (pid.equals("42")) {
            viewline.setVisibility(View.GONE);
        }

        // Starts the detail fetch; the WebView fills in only when message 24 arrives.
        postprosub();


    }

    private void initView() {
        ivxqback = (ImageView) findViewById(R.id.ivxqback);
        tvtitleshop = (TextView) findViewById(R.id.tvtitleshop);
        webviewxq = (WebView) findViewById(R.id.webviewxq);
        llgoumia = (LinearLayout) findViewById(R.id.llgoumia);
        viewline = findViewById(R.id.viewline);
        ivxqback.setOnClickListener(this);
        llgoumia.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivxqback:
                finish();
                break;
            case R.id.llgoumia:
                if (shoplis != null) {
                    shoplis.clear();
                }
                // Without a login the login popup is shown instead, so no exchange is attempted
                // with userID "0".
                if (!sp.getBoolean("Islogin", false)) {
                    Loginpopup.showpopupwindowlog(MyIntegralxqActivity.this);
                } else {
                    showpopupwindow();
                }
                break;

        }
    }

    /**
     * Posts the detail request with the current proid and userID and Type "2". On State "1" it
     * stores Data in xqresult and posts 24; any other State shows the server's Message. A failed
     * request does nothing.
     */
    private void postprosub() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("Nos", "ch24");
        params.put("ProID", proid);
        params.put("UserID", userID);
        params.put("Type", "2");
        Log.i("==", "==商品详情params==" + params);
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.i("==", "==商品详情ss==" + content);

                JSONObject object = JSONObject.parseObject(content);
                String State = object.getString("State");
                String msg = object.getString("Message").toString();

                if (State.equals("1")) {
                    xqresult = object.getString("Data");
                    handler.sendEmptyMessage(24);
                } else {
                    ToastUtils.showMessage(MyIntegralxqActivity.this, msg);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }
        });
    }

    private MyIntegral_dizhi_popAdapter myIntegral_dizhi_popAdapter;
    private List<MinedizhiBean> minedizhiBeanList;
    private ListView listdizhi;

    /**
     * Full-screen confirm popup. Close only dismisses it. Confirm dismisses it, opens the address
     * popup and then requests the addresses, in that order, so that listdizhi exists when message
     * 200 sets its adapter.
     */
    public void showpopupwindow() {
        View popuplogView = LayoutInflater.from(this).inflate(R.layout.pop_exchange, null);
        TextView tvcacel = (TextView) popuplogView.findViewById(R.id.tv_close);
        TextView tvqd = (TextView) popuplogView.findViewById(R.id.tv_qd);
        pop = new PopupWindow(popuplogView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        pop.setTouchable(true);
        pop.setFocusable(true);
        // A non-null background lets outside touches and the back key dismiss the popup.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.showAtLocation(popuplogView, Gravity.CENTER, 0, 0);
        pop.update();
        tvcacel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        tvqd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                showaddress();
                postdizhi();
            }
        });
    }

    /**
     * Address popup. Its button exchanges only after an address is chosen. ivclose opens the
     * add-address screen with request code 1, and a list tap records the chosen address.
     */
    public void showaddress() {
        View popuplogView = LayoutInflater.from(this).inflate(R.layout.pop_integral_address_sel, null);
         // Clearing the earlier choice makes the user pick again every time the popup opens.
         addressId = "";
        TextView tvaddresspop = (TextView) popuplogView.findViewById(R.id.tvaddresspop);
        ImageView ivclose = (ImageView) popuplogView.findViewById(R.id.ivclose);
        listdizhi = (ListView) popuplogView.findViewById(R.id.listdizhi);
        tvaddresspop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(addressId)) {
                    postjf(addressId);
                } else {
                    ToastUtils.showMessage(MyIntegralxqActivity.this, "请选择收货地址");
                }


            }
        });
        // Reassigning pop means it now refers to this address popup, which postjf dismisses on
        // success.
        pop = new PopupWindow(popuplogView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        pop.setTouchable(true);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.showAtLocation(popuplogView, Gravity.CENTER, 0, 0);
        pop.update();
        ivclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyIntegralxqActivity.this, AdddizhiActivity.class);
                intent.putExtra("isadd", "add");
                intent.putExtra("data", "");
                // Request code 1 is matched in onActivityResult to reload the addresses.
                startActivityForResult(intent, 1);
            }
        });
        listdizhi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps that arrive before the list has loaded are ignored.
                if (minedizhiBeanList == null) {
                    return;
                }
                // Highlights the row and records its id; tapping row 2, for example, stores
                // minedizhiBeanList.get(2).getAdderID().
                myIntegral_dizhi_popAdapter.selposition(position);
                addressId = minedizhiBeanList.get(position).getAdderID();
            }
        });
    }

    /**
     * Fetches the user's addresses and parses Data.list when State is "1". An empty array posts
     * 201, for which the Handler has no case, so the list is left as it was. A non-empty array is
     * stored in dizhiresult for message 200. A failure posts 100.
     */
    private void postdizhi() {
        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is in milliseconds, so 10000 is ten seconds.
        client.setTimeout(10000);
        RequestParams params = new RequestParams();
        params.put("Nos", "ch5");
        params.put("UserID", userID);
        Log.i("==", "==地址paramsd==" + params);
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.i("==", "==地址===" + content);
                JSONObject object = JSONObject.parseObject(content);
                String State = object.getString("State");


                if (State.equals("1")) {
                    String tempdata = object.getString("Data").toString();
                    JSONObject object1 = JSONObject.parseObject(tempdata);
                    String list = object1.getString("list").toString();
                    JSONArray array = JSONArray.parseArray(list);
                    // The array is parsed here only to count its entries; the Handler maps the
                    // stored string to beans.
                    if (array.size() == 0) {
                        handler.sendEmptyMessage(201);
                    } else {
                        dizhiresult = object1.getString("list");
                        handler.sendEmptyMessage(200);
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

    private String addressId = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with result code 1 reloads the addresses; any other result leaves the
        // list unchanged.
        if (requestCode == 1 && resultCode == 1) {
            postdizhi();
        }
    }

    /**
     * Posts an exchange of one unit of proid, to be delivered to addressId. On State "1" it stores
     * Data.retUrl in result, shows a toast, posts 36 and dismisses the address popup. Otherwise it
     * shows the server's Message.
     */
    private void postjf(String addressId) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10000);
        RequestParams params = new RequestParams();
        params.put("Nos", "ch36");
        params.put("UserID", userID);
        params.put("Num", "1");
        params.put("AdderID", addressId);
        params.put("ProID", proid);
        Log.i("==", "==获取积分列表paramsd==" + params);
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.i("==", "==获取积分列表===" + content);

                JSONObject object = JSONObject.parseObject(content);
                String State = object.getString("State");
                if (State.equals("1")) {
                    JSONObject object1 = object.getJSONObject("Data");
                    result = object1.getString("retUrl").toString();

                    ToastUtils.showMessage(MyIntegralxqActivity.this, "积分兑换成功");
                    handler.sendEmptyMessage(36);
                    // pop is the address popup here, because showaddress replaced the field.
                    pop.dismiss();
                } else {

                    ToastUtils.showMessage(MyIntegralxqActivity.this, object.getString("Message"));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });

    }

}
