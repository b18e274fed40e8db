/*
 * Treats closing the confirm dialog by back press or outside touch as a cancel, so confirm returns
 * false rather than never answering.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmDismissListener implements DialogInterface.OnCancelListener {
    private final MainChromeClient chromeHandler;
    private final JsResult result;

    @Override
    public void onCancel(DialogInterface dialog) {
        result.cancel();
    }

    JsConfirmDismissListener(MainChromeClient chromeHandler, JsResult result) {
        this.chromeHandler = chromeHandler;
        this.result = result;
    }
}
