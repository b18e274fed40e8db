/*
 * Runnable that adds or clears FLAG_KEEP_SCREEN_ON on the activity window. While the flag is set,
 * the screen stays on as long as this window is visible.
 */
package unnamed;

import android.view.WindowManager;

import mt.webapp.MainActivity;

public class KeepScreenOnTask implements Runnable {
    private final MainActivity activity;
    private final boolean keepOn;

    public KeepScreenOnTask(MainActivity activity, boolean enabled) {
        this.activity = activity;
        keepOn = enabled;
    }

    @Override
    public void run() {
        if (keepOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
