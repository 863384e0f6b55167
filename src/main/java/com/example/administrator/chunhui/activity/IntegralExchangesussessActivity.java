/*
 * Loads the URL from the "successurl" extra into a WebView with JavaScript on, and registers
 * itself with both activity managers. Unlike DdxqActivity, it sets no WebViewClient, so this code
 * does not keep links inside the WebView. The back icon and tv_back both just finish the page.
 */
package com.example.administrator.chunhui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.myutil.AppActivityManag;
import com.example.administrator.chunhui.myutil.XiadanActivityManag;

public class IntegralExchangesussessActivity extends AppCompatActivity implements View.OnClickListener{

    private WebView webView;
    private String urlSuccess="";
    private ImageView ivsuccessback;
    private TextView tv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_exchange_sussess);
        // initView comes before initData so that webView is found before loadUrl is called on it.
        initView();

        if(!AppActivityManag.activityList.contains(this)){
            AppActivityManag.addActivity(this);
        }
        if(!XiadanActivityManag.activityList.contains(this)){
            XiadanActivityManag.addActivity(this);
        }

        initData();
    }

    private void initData() {
        Intent intent=getIntent();
        // If the extra is absent, getStringExtra returns null, and that null replaces the empty
        // default before it is passed to loadUrl.
        urlSuccess=intent.getStringExtra("successurl");
        webView.loadUrl(urlSuccess);
    }

    private void initView(){
        ivsuccessback= (ImageView) findViewById(R.id.ivsuccessback);
        tv_back= (TextView) findViewById(R.id.tv_back);
        webView= (WebView) findViewById(R.id.webview);
        //支持App内部javascript交互
        WebSettings webSettings=webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setJavaScriptEnabled(true);
        // The WebChromeClient is set in the same step as JavaScript, before any page is loaded.
        webView.setWebChromeClient(new WebChromeClient());
        ivsuccessback.setOnClickListener(this);
        tv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
       // Both ids lead to finish, so the two controls behave the same.
       switch (v.getId()){
           case R.id.ivsuccessback:
               finish();
               break;
           case R.id.tv_back:
               finish();
               break;
       }
    }
}
