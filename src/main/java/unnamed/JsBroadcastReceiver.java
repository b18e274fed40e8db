/*
 * Reads the extra key, the function name and the web view from the activity at each delivery.
 * Changes made there after registration therefore apply to the next broadcast.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import mt.webapp.MainActivity;

/**
 * Receiver that passes the string extra named by receiverKey to the page function named in
 * receiverScript.
 */
public class JsBroadcastReceiver extends BroadcastReceiver {
    private final MainActivity activity;

    public JsBroadcastReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives null, which escapeJs passes on as the text null.
        String value = intent.getStringExtra(activity.receiverKey);
        if (!TextUtils.isEmpty(activity.receiverScript)) {
            // For example, receiverScript onMsg and extra hi give
            // javascript:try{onMsg("hi");}catch(e){}. No call is made while the function name is
            // null or empty.
            String call = "javascript:try{" + activity.receiverScript + "(\""
                    + escapeJs(value) + "\");}catch(e){}";
            activity.webView.evaluateJavascript(call, null);
        }
    }

    // 转义后再放入 JS 字符串字面量
    private static String escapeJs(String text) {
        // Backslashes are escaped first, then quotes and line breaks, so the value stays inside
        // one double-quoted literal.
        return String.valueOf(text).replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}
