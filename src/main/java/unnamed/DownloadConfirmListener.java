/*
 * Positive-button handler of the download confirmation dialog; it enqueues the download through
 * the owning DownloadConfirmRunnable's task.
 */
package unnamed;

import android.content.DialogInterface;

class DownloadConfirmListener implements DialogInterface.OnClickListener {
    private final DownloadConfirmRunnable runnable;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        runnable.task.startDownload();
    }

    DownloadConfirmListener(DownloadConfirmRunnable runnable) {
        this.runnable = runnable;
    }
}
