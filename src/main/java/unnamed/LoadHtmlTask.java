/*
 * Runnable that reloads the activity's stored htmlContent with its baseUrl, reading both when run.
 * It does nothing while htmlContent is null or empty.
 */
package unnamed;

import android.text.TextUtils;

import mt.webapp.MainActivity;

public class LoadHtmlTask implements Runnable {
    private final MainActivity activity;

    public LoadHtmlTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!TextUtils.isEmpty(activity.htmlContent)) {
            activity.webView.loadDataWithBaseURL(activity.baseUrl, activity.htmlContent, "text/html", "utf-8", null);
        }
    }
}
