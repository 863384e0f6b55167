/*
 * Shows a web page in a WebView, where the page's address comes from a server reply. onCreate
 * checks the login flag in SharedPreferences and, if it is set, takes the user id from the stored
 * login JSON. It then sets up the WebView and calls postddsub, which posts "Nos"="ch8" and that id
 * to AppUtil.MyURL. When the reply's State is "1", the retUrl found inside Data is loaded into the
 * WebView. A JavaScript bridge named "Success" lets page script show toast messages.
 */
package com.example.administrator.chunhui.activity.mine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class Mine_plActivity extends AppCompatActivity {

    private ImageView ivplback;
    private WebView webview;
    /**
     * Sent as-is when the user is not logged in, because the stored login is read only when the
     * flag is true.
     */
    private String userID="0";
    private SharedPreferences sp, sploginresult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_pl);
        // The contains check keeps this instance from being added twice to the shared activity
        // list.
        if (!AppActivityManag.activityList.contains(this)) {
            AppActivityManag.addActivity(this);
        }
        sp = getSharedPreferences("Islogin", Context.MODE_PRIVATE);

        sploginresult = getSharedPreferences("loginresult", Context.MODE_PRIVATE);
        if (sp.getBoolean("Islogin", false)) {
            String result = sploginresult.getString("login", "{a,a}");

            // The stored string is a JSON object whose "mark" field is used as the user id in
            // every request.
            JSONObject object = JSONObject.parseObject(result);
            userID = object.getString("mark");
        }
        ivplback = (ImageView) findViewById(R.id.ivplback);
        webview = (WebView) findViewById(R.id.webviewpl);
        WebSettings webSettings = webview.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient());
        // Returning true after loading the URL here keeps every followed link inside this WebView.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Runs after userID is set because the request parameters copy it when they are built, and
        // after webview is assigned because the reply loads into it.
        postddsub();

        // Page script reaches OnSuccess through the name "Success", as Success.OnSuccess(text).
        webview.addJavascriptInterface(new JsInterfacegoon(Mine_plActivity.this), "Success");
        ivplback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    class JsInterfacegoon {
        private Context mContext;

        public JsInterfacegoon(Context context) {
            Log.i("==", "======Context===");
            mContext = context;
        }

        /**
         * Without this annotation the method is not visible to page script on current Android
         * versions.
         */
        @JavascriptInterface
        public void OnSuccess(String name) {
            Log.i("==", "======showGoon===" + name);
                ToastUtils.showMessage(mContext,name);
        }

    }

    private void postddsub() {
        AsyncHttpClient client = new AsyncHttpClient();
        // Timeout in milliseconds, so ten seconds.
        client.setTimeout(10000);
        RequestParams params = new RequestParams();
        params.put("Nos", "ch8");
        params.put("UserID", userID);

        Log.i("==", "==评论列表paramsd==" + params);
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.i("==", "==评论列表===" + s);
                JSONObject object = JSONObject.parseObject(s);
                // Any State other than "1" is ignored, so the WebView gets no page at all.
                if (object.getString("State").equals("1")) {
                    // Data holds a nested JSON object as a string, so it is parsed a second time
                    // to reach retUrl.
                    String data = object.getString("Data").toString();
                     JSONObject object1= JSONObject.parseObject(data);
                    String plUrl = object1.getString("retUrl").toString();


                    webview.loadUrl( plUrl);

                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                // Transport failures and timeouts only show the network-error toast.
                ToastUtils.showMessage(Mine_plActivity.this, "请检查您的网络....");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });


    }


}
