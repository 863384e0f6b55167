/*
 * Displays a product web page inside the app. The product id and title come from the intent, the
 * title fills the header, and the page loads in a WebView with JavaScript on. The back image
 * closes the screen.
 */
package com.example.administrator.chunhui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.myutil.AppActivityManag;

public class WebviewActivity extends AppCompatActivity {

    private ImageView ivhyback;
    private TextView tvtitle;
    private WebView webview;
    private String proid = "";
    private String title="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_webview);
        initView();
        // Added to the shared activity list only if not already there.
        if (!AppActivityManag.activityList.contains(this)) {
            AppActivityManag.addActivity(this);
        }
        Intent intent = getIntent();
        // proid goes straight into the ProID query parameter of the loaded URL.
        proid = intent.getStringExtra("proid");
        title = intent.getStringExtra("title");
        tvtitle.setText(title);
        WebSettings setting = webview.getSettings();
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        setting.setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient() {

        });
        webview.setWebViewClient(new WebViewClient() {

            // Each link is loaded in this same WebView and true is returned, so navigation stays
            // inside the app rather than opening a browser.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        webview.loadUrl("http://shop.example/app/product2.aspx?ProID="+proid);

    }

    private void initView() {
        ivhyback = (ImageView) findViewById(R.id.ivhyback);
        tvtitle = (TextView) findViewById(R.id.tvtitle);
        webview = (WebView) findViewById(R.id.webview);

        ivhyback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
