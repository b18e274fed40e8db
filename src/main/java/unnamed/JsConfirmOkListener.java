/*
 * Positive-button handler of the confirm dialog; confirming the result makes the page's confirm
 * call return true.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmOkListener implements DialogInterface.OnClickListener {
    private final MainChromeClient chromeHandler;
    private final JsResult result;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }

    JsConfirmOkListener(MainChromeClient chromeHandler, JsResult result) {
        this.chromeHandler = chromeHandler;
        this.result = result;
    }
}
