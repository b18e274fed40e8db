/*
 * Runnable that turns remote debugging of WebView contents on or off. The setting is static, so it
 * applies to every WebView in the process.
 */
package unnamed;

import android.webkit.WebView;

import mt.webapp.MainActivity;

public class DebugToggleTask implements Runnable {
    private final MainActivity activity;
    private final boolean debugEnabled;

    public DebugToggleTask(MainActivity activity, boolean enabled) {
        this.activity = activity;
        debugEnabled = enabled;
    }

    @Override
    public void run() {
        WebView.setWebContentsDebuggingEnabled(debugEnabled);
    }
}
