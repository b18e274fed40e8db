/*
 * Runnable that handles a pending share request once. It makes the same sharedFlag check that
 * MainWebViewClient makes when a page finishes, clearing the flag before parsing launchIntent.
 */
package unnamed;

import mt.webapp.MainActivity;

public class PendingRequestRunnable implements Runnable {
    private final MainActivity activity;

    public PendingRequestRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.sharedFlag) {
            // 共享请求解析
            activity.sharedFlag = false;
            activity.parseSendReq(activity.launchIntent);
        }
    }
}
