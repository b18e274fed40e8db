/*
 * Negative-button handler of the confirm dialog; cancelling the result makes the page's confirm
 * call return false.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmCancelListener implements DialogInterface.OnClickListener {
    private final MainChromeClient chromeHandler;
    private final JsResult result;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.cancel();
    }

    JsConfirmCancelListener(MainChromeClient chromeHandler, JsResult result) {
        this.chromeHandler = chromeHandler;
        this.result = result;
    }
}
