/*
 * Runnable that turns the activity window's fullscreen flag on or off, depending on the boolean
 * given at construction.
 */
package unnamed;

import android.view.WindowManager;

import mt.webapp.MainActivity;

public class FullscreenTask implements Runnable {
    private final MainActivity activity;
    private final boolean fullscreen;

    public FullscreenTask(MainActivity activity, boolean enabled) {
        this.activity = activity;
        fullscreen = enabled;
    }

    @Override
    public void run() {
        if (fullscreen) {
            // With the same value as flag and mask, setFlags changes only FLAG_FULLSCREEN and
            // leaves other window flags as they are.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
