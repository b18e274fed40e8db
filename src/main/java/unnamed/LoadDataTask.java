/*
 * Runnable that loads a given HTML string into the activity's web view as UTF-8. Relative links
 * resolve against the given base URL, and the history URL is left null.
 */
package unnamed;

import mt.webapp.MainActivity;

public class LoadDataTask implements Runnable {
    private final MainActivity activity;
    private final String baseUrl;
    private final String html;

    public LoadDataTask(MainActivity activity, String base, String content) {
        this.activity = activity;
        baseUrl = base;
        html = content;
    }

    @Override
    public void run() {
        activity.webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
    }
}
