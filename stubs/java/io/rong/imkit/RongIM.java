// Stand-in for the unserved IM service SDK. The backend stand-in issues tokens of the form
// "im:" + userId: connect accepts such a token with onSuccess(userId) and refuses any other with
// onTokenIncorrect(), posted on the main thread. There is no chat server: a customer-service chat
// opens as a dialog naming the service id.
package io.rong.imkit;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.CSCustomServiceInfo;

public class RongIM {
    private static final String TOKEN_PREFIX = "im:";
    private static final RongIM INSTANCE = new RongIM();

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static RongIM connect(final String token, final RongIMClient.ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token != null && token.startsWith(TOKEN_PREFIX) && token.length() > TOKEN_PREFIX.length()) {
                    callback.onSuccess(token.substring(TOKEN_PREFIX.length()));
                } else {
                    callback.onTokenIncorrect();
                }
            }
        });
        return INSTANCE;
    }

    public void startCustomerServiceChat(Context context, String kefuId, String title, CSCustomServiceInfo info) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage("Customer-service chat with " + kefuId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
