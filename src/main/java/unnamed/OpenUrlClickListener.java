/*
 * Dialog button handler that loads the URI captured at construction into the activity's web view,
 * whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;
import android.net.Uri;

import mt.webapp.MainActivity;

public class OpenUrlClickListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;
    private final Uri uri;

    public OpenUrlClickListener(MainActivity activity, Uri u) {
        this.activity = activity;
        uri = u;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.webView.loadUrl(uri.toString());
    }
}
