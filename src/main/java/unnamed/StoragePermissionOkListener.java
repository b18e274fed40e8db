/*
 * Positive-button handler of the storage prompt that asks Android for the given permissions with
 * request code 4; the download that triggered it is not resumed here.
 */
package unnamed;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

class StoragePermissionOkListener implements DialogInterface.OnClickListener {
    private final DownloadHandler handler;
    private final String[] permissions;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(handler.activity, permissions, 4);
    }

    StoragePermissionOkListener(DownloadHandler handler, String[] permissions) {
        this.handler = handler;
        this.permissions = permissions;
    }
}
