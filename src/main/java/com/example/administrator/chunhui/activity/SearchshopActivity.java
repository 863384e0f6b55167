/*
 * Shows the search layout and adds the activity to AppActivityManag's shared list, checking
 * contains first so the same instance is never added twice.
 */
package com.example.administrator.chunhui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.myutil.AppActivityManag;

public class SearchshopActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchshop);
        if (!AppActivityManag.activityList.contains(this)) {
            AppActivityManag.addActivity(this);
        }
    }
}
