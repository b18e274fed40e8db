/*
 * Runnable that clears the activity's web view cache; the true argument also removes cached files
 * on disk.
 */
package unnamed;

import mt.webapp.MainActivity;

public class ClearCacheTask implements Runnable {
    private final MainActivity activity;

    public ClearCacheTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.webView.clearCache(true);
    }
}
