package mt.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** Starts MainActivity the way Android does, with the launcher's intent, before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class Started {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void start() {
        // This static field keeps its value between tests in one JVM. Resetting it gives every
        // test a fresh-process state.
        newmtweb.touchEnabled = true; // as in a new process
        // MAIN plus LAUNCHER takes the launcher path, not the view-link path.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start and resume, so the WebView exists before any test body.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
    }

    protected ShadowWebView web() {
        return shadowOf(activity.webView);
    }

    /** The last script that reached the WebView. */
    protected String script() {
        // Null until some script has been evaluated.
        return web().getLastEvaluatedJavascript();
    }

    protected void idle() {
        // Runs main-looper work posted so far. Broadcasts, toasts and posted callbacks only take
        // effect after this.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
