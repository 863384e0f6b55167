/*
 * Shows a result page with three tap targets and registers itself with both activity managers. The
 * back icon finishes this page, fanhui opens MainActivity with the extra mContentFragmentintent
 * set to "fragment1", and zaiguang calls XiadanActivityManag.finishActivity.
 */
package com.example.administrator.chunhui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.myutil.AppActivityManag;
import com.example.administrator.chunhui.myutil.XiadanActivityManag;

public class GousussessActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView ivsuccessback;
    private TextView fanhui,zaiguang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gousussess);
        // initView runs before the listeners are set, since the view fields are null until it has
        // run.
        initView();
        if(!AppActivityManag.activityList.contains(this)){
            AppActivityManag.addActivity(this);
        }
        if(!XiadanActivityManag.activityList.contains(this)){
            XiadanActivityManag.addActivity(this);
        }
        ivsuccessback.setOnClickListener(this);
        fanhui.setOnClickListener(this);
        zaiguang.setOnClickListener(this);
    }
    private void initView(){
        ivsuccessback= (ImageView) findViewById(R.id.ivsuccessback);
        fanhui= (TextView) findViewById(R.id.fanhui);
        zaiguang= (TextView) findViewById(R.id.zaiguang);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivsuccessback:
                finish();
                break;
            case R.id.fanhui:
                // No intent flags are set and this page is not finished, so it stays under the
                // MainActivity that is opened.
                Intent intent=new Intent(this, MainActivity.class);
                intent.putExtra("mContentFragmentintent","fragment1");
                startActivity(intent);
               break;
            case R.id.zaiguang:
                // This page is itself in XiadanActivityManag's list, because onCreate added it
                // there.
                XiadanActivityManag.finishActivity();
                break;
        }
    }
}
