/*
 * Cancel handler for the camera and microphone prompt, so closing it by back press or outside
 * touch also re-enables future prompts.
 */
package unnamed;

import android.content.DialogInterface;

class CameraPermissionDismissListener implements DialogInterface.OnCancelListener {
    private final MainChromeClient handler;

    @Override
    public void onCancel(DialogInterface dialog) {
        handler.allowPermissionRetry();
    }

    CameraPermissionDismissListener(MainChromeClient handler) {
        this.handler = handler;
    }
}
