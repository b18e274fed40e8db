package unnamed;

import android.os.Build;

import mt.webapp.MainActivity;

/**
 * Runs the activity's applyStatusBarColor only on API 23 (M) or later.
 */
public class StatusBarColorTask implements Runnable {
    private final MainActivity activity;

    public StatusBarColorTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Below API 23 the status bar keeps its current colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.applyStatusBarColor();
        }
    }
}
