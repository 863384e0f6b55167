/*
 * Shows one order's detail page in a WebView. onCreate registers the page with two activity
 * managers, reads OrderID from the intent and sets up the WebView. It then posts Nos "ch27" with
 * that OrderID to AppUtil.MyURL. When the reply has State "1", the page at Data.retUrl is loaded;
 * otherwise the server's Message is shown as a toast. The back icon only finishes the page.
 */
package com.example.administrator.chunhui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.myutil.AppActivityManag;
import com.example.administrator.chunhui.myutil.AppUtil;
import com.example.administrator.chunhui.myutil.ToastUtils;
import com.example.administrator.chunhui.myutil.XiadanActivityManag;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 订单详情
 */

public class DdxqActivity extends AppCompatActivity {

    private ImageView ivxqback;
    private WebView webview;
    private String OrderID="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ddxq);
        // The contains check keeps this instance from being added twice to the same manager list.
        if(!AppActivityManag.activityList.contains(this)){
            AppActivityManag.addActivity(this);
        }
        // Registration in the second manager puts this page in the list that XiadanActivityManag
        // keeps, which GousussessActivity's zaiguang button acts on.
        if(!XiadanActivityManag.activityList.contains(this)){
            XiadanActivityManag.addActivity(this);
        }
        ivxqback = (ImageView) findViewById(R.id.ivxqback);
        webview = (WebView) findViewById(R.id.webviewxq);

        Intent intent=getIntent();
        // If the extra is absent, getStringExtra returns null, and that null replaces the empty
        // default and is sent as the OrderID parameter.
        OrderID=intent.getStringExtra("OrderID");

        //支持App内部javascript交互
        WebSettings webSettings = webview.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // JavaScript is switched on so that scripts in the page from retUrl run.
        webSettings.setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient());

        //声明WebViewClient对象
        webview.setWebViewClient(new WebViewClient() {
            //覆写URL加载
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each link is loaded in this same WebView and true is returned, so browsing stays
                // inside the page and is not handed to another app.
                view.loadUrl(url);
                return true;

            }
        });
        // The request is sent only after the WebView is configured, because onSuccess loads retUrl
        // straight into it.
        postddsub();

        ivxqback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    private void postddsub(){
        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is in milliseconds, so 10000 is ten seconds.
        client.setTimeout(10000);
        RequestParams params = new RequestParams();
        // Nos chooses the server operation at the shared URL, and this page always sends ch27.
        params.put("Nos", "ch27");
        params.put("OrderID", OrderID);
        Log.i("==","==订单详情paramsd=="+params);
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
            }
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.i("==","==订单详情==="+content);
                // The expected reply is State "1" with Data holding retUrl. Any other State leaves
                // the WebView empty and shows the server's Message.
                JSONObject jsonObject=JSONObject.parseObject(content);
                String state=jsonObject.getString("State");

                if(state.equals("1")){
                    // Data is read as text and parsed a second time, which works whether the
                    // server sends it as a nested object or as a JSON string.
                    JSONObject jsondata=JSONObject.parseObject(jsonObject.getString("Data").toString());
                    String retUrl=jsondata.getString("retUrl").toString();
                    webview.loadUrl(retUrl);
                }else {
                    ToastUtils.showMessage(DdxqActivity.this,jsonObject.getString("Message"));
                }

            }
            @Override
            public void onFailure(Throwable error, String content) {
                // On failure the WebView stays blank and the network toast is shown.
                super.onFailure(error, content);
                ToastUtils.showMessage(DdxqActivity.this,"请检查您的网络....");
            }
        });
    }
}
