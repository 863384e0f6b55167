// Stand-in for the unserved SmoothRefreshLayout library: the classic header view. The stand-in
// SmoothRefreshLayout shows the platform spinner, so this view draws nothing.
package me.dkzwm.widget.srl.extra.header;

import android.content.Context;
import android.view.View;

public class ClassicHeader<T> extends View {

    public ClassicHeader(Context context) {
        super(context);
    }
}
