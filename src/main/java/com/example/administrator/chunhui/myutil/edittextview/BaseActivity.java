package com.example.administrator.chunhui.myutil.edittextview;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Calls iniView right after onCreate, where the subclass sets its content and views.
 */
public abstract class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iniView();
    }

    public abstract void iniView();
}
