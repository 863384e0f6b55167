/*
 * Makes an EditText act as a search box: the constructor installs a key listener that swallows the
 * Enter key and, when that key is released, calls the OnSearchClickListener given to
 * setOnSearchClickListener.
 */
package com.example.administrator.chunhui.myutil.edittextview;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

/**
 * Search box. The listener runs when the Enter/search key is released (a soft keyboard's search
 * action reaches here as an Enter key).
 */
public class IconCenterEditText extends AppCompatEditText {
    private OnSearchClickListener listener;

    public IconCenterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Other keys return false so the EditText still handles typing and deleting
                // itself.
                if (keyCode != KeyEvent.KEYCODE_ENTER) {
                    return false;
                }
                // The null check lets Enter be swallowed even before any listener is set.
                if (event.getAction() == KeyEvent.ACTION_UP && listener != null) {
                    listener.onSearchClick(v);
                }
                // Returning true for both the press and the release consumes Enter, so the field
                // never gets a newline or its own handling of that key.
                return true;
            }
        });
    }

    public void setOnSearchClickListener(OnSearchClickListener listener) {
        this.listener = listener;
    }

    public interface OnSearchClickListener {
        void onSearchClick(View view);
    }
}
