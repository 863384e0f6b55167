/*
 * Shows the splash layout and, two seconds later, starts MainActivity and finishes itself. If the
 * launching intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, it finishes at once, so it neither
 * registers with AppActivityManag nor schedules the delayed start.
 */
package com.example.administrator.chunhui.activity.welcom;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.example.administrator.chunhui.R;
import com.example.administrator.chunhui.activity.MainActivity;
import com.example.administrator.chunhui.myutil.AppActivityManag;

public class IndexActivity extends AppCompatActivity {
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);

        // This check runs before registration and scheduling, so a brought-to-front launch leaves
        // no entry in the list and starts no second MainActivity.
        if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            //表示非正常启动，这里直接finish掉就可以了
            finish();
            return;
        }


        //判断当前Activity是否在堆栈中
        if (!AppActivityManag.activityList.contains(this)){
            AppActivityManag.addActivity(this);
        }
        // The handler is kept in a field so onDestroy can cancel the pending runnable; after the
        // early return it stays null.
        handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent in=new Intent(IndexActivity.this,MainActivity.class);
                startActivity(in);


                // Finishing after startActivity takes the splash off the back stack, so Back from
                // MainActivity does not return here.
                finish();

            }
        },2000);

    }

    // Leaving the splash with Back drops the pending start of MainActivity.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is null when onCreate finished early in the brought-to-front case.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

}
