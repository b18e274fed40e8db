/*
 * Runnable that clears the back/forward history of the activity's shared web view.
 */
package unnamed;

import mt.webapp.MainActivity;

public class ClearHistoryTask implements Runnable {
    private final MainActivity activity;

    public ClearHistoryTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.webView.clearHistory();
    }
}
