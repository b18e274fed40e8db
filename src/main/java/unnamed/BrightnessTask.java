/*
 * Runnable that sets the activity window's screen brightness from a value on a 0–255 scale.
 */
package unnamed;

import android.view.Window;
import android.view.WindowManager;

import mt.webapp.MainActivity;

public class BrightnessTask implements Runnable {
    private final MainActivity activity;
    private final int brightness;

    public BrightnessTask(MainActivity activity, int value) {
        this.activity = activity;
        brightness = value;
    }

    @Override
    public void run() {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Maps the 0–255 value to the window's 0.0–1.0 scale, e.g. 128 gives 128/255 ≈ 0.502.
        params.screenBrightness = brightness / 255.0f;
        // The changed attributes must be set back on the window to take effect.
        window.setAttributes(params);
    }
}
