/*
 * Runnable that loads the fixed URL given at construction into the activity's shared web view.
 */
package unnamed;

import mt.webapp.MainActivity;

public class LoadUrlTask implements Runnable {
    private final MainActivity activity;
    private final String url;

    public LoadUrlTask(MainActivity activity, String targetUrl) {
        this.activity = activity;
        url = targetUrl;
    }

    @Override
    public void run() {
        activity.webView.loadUrl(url);
    }
}
