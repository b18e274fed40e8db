/*
 * Cancels the page's pending alert result when the dialog is dismissed without its button, so the
 * script waiting on the alert resumes.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsAlertCancelListener implements DialogInterface.OnCancelListener {
    private final MainChromeClient chromeHandler;
    private final JsResult result;

    @Override
    public void onCancel(DialogInterface dialog) {
        result.cancel();
    }

    JsAlertCancelListener(MainChromeClient chromeHandler, JsResult result) {
        this.chromeHandler = chromeHandler;
        this.result = result;
    }
}
