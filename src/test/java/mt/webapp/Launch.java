package mt.webapp;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: MainActivity started the way Android starts it (the launcher's intent), under
 * Robolectric, its host here. It prints what the app shows. Run it with README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowWebView web = Shadows.shadowOf(activity.webView);
        System.out.println("app:     " + activity.getname());
        if (web.getLastLoadDataWithBaseURL() != null) {
            System.out.println("base:    " + web.getLastLoadDataWithBaseURL().baseUrl);
            System.out.println("html:    " + web.getLastLoadDataWithBaseURL().data);
        } else {
            System.out.println("url:     " + web.getLastLoadedUrl());
        }
        System.out.println("loading: " + ((TextView) activity.findViewById(R.id.bzyqd)).getText());
    }
}
