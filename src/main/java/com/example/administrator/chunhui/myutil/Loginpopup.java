/*
 * Shows a modal login prompt over the given activity. The positive button starts LoginActivity
 * from that activity; the negative button only closes the dialog and leaves the caller's screen as
 * it was.
 */
package com.example.administrator.chunhui.myutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.example.administrator.chunhui.activity.login.LoginActivity;

/**
 * Asks the user to log in; confirming opens LoginActivity.
 */
public class Loginpopup {
    /**
     * The dialog is attached to activity's window, so activity must still be showing when this is
     * called.
     */
    public static void showpopupwindowlog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("请先登录")
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
