/*
 * Shows a single fixed web page in a WebView, with a back image that closes the screen.
 */
package com.example.administrator.chunhui.activity.login;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import com.example.administrator.chunhui.R;

public class Web2Activity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web2);
        WebView webv = (WebView) findViewById(R.id.wv);
        // The page address is hard-coded, and the WebView is used with its default settings.
        webv.loadUrl("http://www.portal.example/Page1.aspx?ID=164");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }


}
