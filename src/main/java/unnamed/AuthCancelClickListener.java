/*
 * Cancel-button handler for the HTTP login dialog built in MainWebViewClient: it stops the web
 * view's current load and never calls the auth handler.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.WebView;

class AuthCancelClickListener implements DialogInterface.OnClickListener {
    private final MainWebViewClient owner;
    private final WebView webView;

    AuthCancelClickListener(MainWebViewClient owner, WebView webView) {
        this.owner = owner;
        this.webView = webView;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The dialog's buttons are its only way to close, so a cancel here ends the auth request
        // by stopping the load.
        webView.stopLoading();
    }
}
