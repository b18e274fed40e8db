/*
 * Positive-button handler of the camera and microphone prompt that asks Android for the given
 * permissions with request code 4.
 */
package unnamed;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

class CameraPermissionOkListener implements DialogInterface.OnClickListener {
    private final MainChromeClient handler;
    private final String[] permissions;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Resets the flag first so a later web permission request can prompt again, whatever the
        // user then decides in the system dialog.
        handler.allowPermissionRetry();
        ActivityCompat.requestPermissions(handler.activity, permissions, 4);
    }

    CameraPermissionOkListener(MainChromeClient handler, String[] permissions) {
        this.handler = handler;
        this.permissions = permissions;
    }
}
