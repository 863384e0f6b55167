/*
 * Shows the given text as a short toast on the given context.
 */
package com.example.administrator.chunhui.myutil;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
