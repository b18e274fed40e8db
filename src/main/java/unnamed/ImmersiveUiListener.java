/*
 * Listener that puts the view back into sticky immersive mode, hiding the status and navigation
 * bars, whenever the system reports the status bar visible again.
 */
package unnamed;

import android.view.View;

import mt.webapp.MainActivity;

public class ImmersiveUiListener implements View.OnSystemUiVisibilityChangeListener {
    private final MainActivity activity;
    private final View view;
    private final int flags;

    public ImmersiveUiListener(MainActivity activity, View v, int f) {
        this.activity = activity;
        view = v;
        flags = f;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // 状态栏重新出现时恢复沉浸模式
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            // IMMERSIVE_STICKY lets a swipe show the bars briefly without clearing the fullscreen
            // and hide-navigation flags.
            view.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
}
