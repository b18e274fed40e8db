/*
 * Negative-button handler of the prompt dialog; cancelling the result makes the page's prompt call
 * return null, discarding anything typed.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

class JsPromptCancelListener implements DialogInterface.OnClickListener {
    private final MainChromeClient chromeHandler;
    private final JsPromptResult result;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.cancel();
    }

    JsPromptCancelListener(MainChromeClient chromeHandler, JsPromptResult result) {
        this.chromeHandler = chromeHandler;
        this.result = result;
    }
}
