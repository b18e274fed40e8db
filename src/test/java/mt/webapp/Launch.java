package mt.webapp;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: MainActivity started the way Android starts it (the launcher's intent, see Started),
 * under Robolectric, its host here. It prints what the app shows. Run it with README's start command.
 */
public class Launch extends Started {

    @Test
    public void show() {
        ShadowWebView web = web();
        System.out.println("app:     " + activity.getname());
        // A page loaded with loadDataWithBaseURL prints its base and HTML. Otherwise the last
        // plain URL load is printed.
        if (web.getLastLoadDataWithBaseURL() != null) {
            System.out.println("base:    " + web.getLastLoadDataWithBaseURL().baseUrl);
            System.out.println("html:    " + web.getLastLoadDataWithBaseURL().data);
        } else {
            System.out.println("url:     " + web.getLastLoadedUrl());
        }
        // The loading view shows text once setup() has finished creating and resuming the
        // activity.
        System.out.println("loading: " + ((TextView) activity.findViewById(R.id.bzyqd)).getText());
    }
}
