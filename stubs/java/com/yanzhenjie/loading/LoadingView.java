// Stand-in for the unserved com.yanzhenjie:loading library: the spinner view that recyclerview-swipe's
// default load-more footer inflates and tints. A plain ProgressBar does the spinning.
package com.yanzhenjie.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class LoadingView extends ProgressBar {

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCircleColors(int r, int g, int b) {
    }
}
