/*
 * Dialog click handler for the camera and microphone permission prompt's negative button; it only
 * re-enables future prompts through allowPermissionRetry.
 */
package unnamed;

import android.content.DialogInterface;

class CameraPermissionCancelListener implements DialogInterface.OnClickListener {
    private final MainChromeClient handler;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.allowPermissionRetry();
    }

    CameraPermissionCancelListener(MainChromeClient handler) {
        this.handler = handler;
    }
}
