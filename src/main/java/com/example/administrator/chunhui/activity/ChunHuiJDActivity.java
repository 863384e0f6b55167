/*
 * Shows a server-chosen web page in a WebView. onCreate sets up the view, its clients and the back
 * button, then calls postjd. postjd posts the ch12 request, and its success callback loads the
 * returned retUrl into that same WebView. The request is asynchronous, so the WebView must be
 * configured before the reply arrives, and only a State of "1" loads anything.
 */
package com.example.administrator.chunhui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.myutil.AppActivityManag;
import com.example.administrator.chunhui.myutil.AppUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 家绿基地: the base's page, whose URL comes from ch12 with TypeID "2". The page is the same for
 * every user, so no login is needed and UserID is sent as "0".
 */
public class ChunHuiJDActivity extends AppCompatActivity {
    private ImageView ivnewsback;
    private WebView webview;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_news);
        // Registers this screen with the shared list that AppActivityManag finishes all at once;
        // the contains check keeps the same instance from being added twice.
        if (!AppActivityManag.activityList.contains(this)) {
            AppActivityManag.addActivity(this);
        }
        ivnewsback = (ImageView) findViewById(R.id.ivnewsback);
        webview = (WebView) findViewById(R.id.webviewnews);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("家绿基地");
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        // Without a WebChromeClient the WebView drops the page's JavaScript alert and confirm
        // dialogs, so a plain one is set for the script-enabled page.
        webview.setWebChromeClient(new WebChromeClient());
        // Links on the page open here rather than in the system browser.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Called only after webview and its clients are set, because the success callback writes
        // straight into webview.
        postjd();
        ivnewsback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void postjd() {
        AsyncHttpClient client = new AsyncHttpClient();
        // Gives up on the request after 10 000 ms.
        client.setTimeout(10000);
        RequestParams params = new RequestParams();
        params.put("Nos", "ch12");
        params.put("UserID", "0");
        params.put("TypeID", "2");
        Log.i("==", "==基地params==" + params);
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String re) {
                super.onSuccess(re);
                Log.i("==", "==基地===" + re);
                // Expected reply: an object with State and Data. Data is read out as text and
                // parsed a second time to reach retUrl.
                JSONObject object = JSONObject.parseObject(re);
                // Any other State is ignored and the WebView stays empty.
                if (object.getString("State").equals("1")) {
                    JSONObject data = JSONObject.parseObject(object.getString("Data"));
                    webview.loadUrl(data.getString("retUrl"));
                }
            }
        });
    }
}
