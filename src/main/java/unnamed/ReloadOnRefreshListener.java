/*
 * Swipe-to-refresh listener that reloads the current page in the activity's shared web view on
 * each pull.
 */
package unnamed;

import android.support.v4.widget.SwipeRefreshLayout;

import mt.webapp.MainActivity;

public class ReloadOnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final MainActivity activity;

    public ReloadOnRefreshListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.webView.reload();
    }
}
