/*
 * Long-press handler for the web view that reports what was pressed to a page function whose name
 * is held in activity.lastingData. It maps the hit-test type to a code: 1 image, 2 image link, 3
 * link, 4 geo, 5 email, 6 phone. It calls that function with the code and the hit-test extra. The
 * press is never consumed, because every path returns false.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import mt.webapp.MainActivity;

public class HitTestLongClickListener implements View.OnLongClickListener {
    // 上一次识别出的长按类型，未列出的类型沿用此值
    private int action;
    private final MainActivity activity;

    public HitTestLongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        // Assumes the listener is attached to a WebView; any other view fails this cast.
        WebView webView = (WebView) view;
        final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        if (hitTestResult == null) {
            return false;
        }
        int type = hitTestResult.getType();
        if (type == WebView.HitTestResult.UNKNOWN_TYPE) {
            return false;
        }
        // Types not listed, such as EDIT_TEXT_TYPE, keep the previous action: 0 before any match,
        // or e.g. 1 after an earlier image press.
        switch (type){
            case WebView.HitTestResult.PHONE_TYPE:
                action=6;
                break;
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                action=2;
                break;
            case WebView.HitTestResult.GEO_TYPE:
                action=4;
                break;
            case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                action=3;
                break;
            case WebView.HitTestResult.EMAIL_TYPE:
                action=5;
                break;
            case WebView.HitTestResult.IMAGE_TYPE:
                action=1;
                break;
        }

        if (!TextUtils.isEmpty(activity.lastingData)) {
            // For a pressed link this builds javascript:try{fn(3,"url");}catch(e){}. The try/catch
            // keeps a missing or failing page function from raising an error.
            String call = "javascript:try{" + activity.lastingData + "("
                    + action + ",\"" + escapeJs(hitTestResult.getExtra()) + "\")"
                    + ";}catch(e){}";
            activity.webView.evaluateJavascript(call, null);
        }
        return false;
    }

    // 转义后再放入 JS 字符串字面量
    private static String escapeJs(String text) {
        // String.valueOf turns a null extra into the text null. Backslashes are escaped first so
        // the backslashes added by later escapes are not doubled.
        return String.valueOf(text).replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

}
