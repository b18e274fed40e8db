/*
 * Positive-button handler of the location prompt that asks Android for the listed permissions with
 * request code 4; the page was already refused, so it must ask again after a grant.
 */
package unnamed;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

class LocationPermissionOkListener implements DialogInterface.OnClickListener {
    private final MainChromeClient handler;
    private final String[] permissions;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(handler.activity, permissions, 4);
    }

    LocationPermissionOkListener(MainChromeClient handler, String[] permissions) {
        this.handler = handler;
        this.permissions = permissions;
    }
}
