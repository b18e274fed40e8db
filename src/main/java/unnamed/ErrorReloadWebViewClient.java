/*
 * WebViewClient variant that reloads the page on any load error and cancels every page with an SSL
 * error. It keeps http and https links inside the web view and drops links in any other scheme.
 */
package unnamed;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mt.webapp.MainActivity;

public class ErrorReloadWebViewClient extends WebViewClient {
    private final MainActivity activity;
    private final WebView webView;

    public ErrorReloadWebViewClient(MainActivity activity, WebView w) {
        this.activity = activity;
        webView = w;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Reloads the web view passed at construction, not necessarily the view the error came
        // from.
        webView.reload();
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            view.loadUrl(url);
        }
        // Returning true for every URL means WebView never navigates by itself; only http(s) URLs
        // are loaded.
        return true;
    }
}
