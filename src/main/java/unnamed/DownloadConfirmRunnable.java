/*
 * Runs on the UI thread after DownloadTask has measured the file, and either enqueues the download
 * at once or first shows a dialog with its name and size.
 */
package unnamed;

import android.app.AlertDialog;

class DownloadConfirmRunnable implements Runnable {
    final DownloadTask task;

    @Override
    public void run() {
        // When activity.hiddenFlag is false no dialog appears and the download is enqueued
        // directly.
        if (!task.download.activity.hiddenFlag) {
            task.startDownload();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(task.download.activity);
        builder.setTitle("文件下载");
        builder.setMessage(new StringBuffer().append("文件名称:").append(task.download.fileName)
                .append("\n\n文件大小:").append(task.download.fileSize).toString());
        builder.setPositiveButton("确定", new
                DownloadConfirmListener(this));
        // A null listener means the negative button just closes the dialog, so nothing is
        // downloaded.
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    DownloadConfirmRunnable(DownloadTask task) {
        this.task = task;
    }
}
