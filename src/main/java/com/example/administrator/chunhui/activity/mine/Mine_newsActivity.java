/*
 * Shows the user's message page in a WebView whose address comes from the server. onCreate reads
 * the user ID from the saved login, sets up the WebView and calls postnews. postnews posts code
 * ch12 with TypeID "3" and loads the returned Data.retUrl, and a failed request only shows a
 * network toast.
 */
package com.example.administrator.chunhui.activity.mine;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class Mine_newsActivity extends AppCompatActivity {
   private ImageView ivnewsback;
   private WebView webview;
    private SharedPreferences sp;
    private SharedPreferences sploginresult;
    /**
     * "0" is sent as UserID when the Islogin flag is false.
     */
    private String userID = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_news);
        if (!AppActivityManag.activityList.contains(this)) {
            // 将当前页面放入activity管理中。
            AppActivityManag.addActivity(this);
        }
        sp = getSharedPreferences("Islogin", Context.MODE_PRIVATE);
        sploginresult = getSharedPreferences("loginresult", Context.MODE_PRIVATE);
        if (sp.getBoolean("Islogin", false) == true) {
            String shilogin = sploginresult.getString("login", "{a,a}");
            JSONObject jbloginresult = JSONObject.parseObject(shilogin);
            userID = jbloginresult.getString("mark");
        }
        ivnewsback = (ImageView)findViewById(R.id.ivnewsback);
        webview = (WebView)findViewById(R.id.webviewnews);
        WebSettings settings = webview.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        //设置支持js脚本
        settings.setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient());
        // Loading the URL in the same view and returning true keeps followed links inside this
        // WebView instead of passing them to another app.
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);     //设置让跳转的网页在本页面
                return true;
            }
        });
           // Runs after the WebView client is set, so the loaded page and any links it follows
           // stay in this view.
           postnews();
        ivnewsback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void postnews() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10000);
        RequestParams params = new RequestParams();
        params.put("Nos", "ch12");
        params.put("UserID", userID);
        // TypeID "3" picks this page's content; the points page sends "1" with the same request.
        params.put("TypeID", "3");
        Log.i("==", "==消息paramsd==" + params);
        client.post(AppUtil.MyURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String re) {
                super.onSuccess(re);
                Log.i("==", "==消息===" + re);
                JSONObject jsdizhi = JSONObject.parseObject(re);
                String zhuangt = jsdizhi.getString("State");
                // Any State other than "1" leaves the WebView without content.
                if (zhuangt.equals("1")) {
                    JSONObject jsdizhida = JSONObject.parseObject(jsdizhi.getString("Data").toString());
                    // retUrl comes from Data after parsing it a second time and is loaded as
                    // given.
                    String dizhiresult = jsdizhida.getString("retUrl").toString();
                    webview.loadUrl(dizhiresult);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                ToastUtils.showMessage(Mine_newsActivity.this, "请检查您的网络....");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
