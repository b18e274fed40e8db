/*
 * Cancels the prompt result when the dialog is closed without a button, so the page's prompt call
 * returns null instead of waiting.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

class JsPromptDismissListener implements DialogInterface.OnCancelListener {
    private final MainChromeClient chromeHandler;
    private final JsPromptResult result;

    @Override
    public void onCancel(DialogInterface dialog) {
        result.cancel();
    }

    JsPromptDismissListener(MainChromeClient chromeHandler, JsPromptResult result) {
        this.chromeHandler = chromeHandler;
        this.result = result;
    }
}
