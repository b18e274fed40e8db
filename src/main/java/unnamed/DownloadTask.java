/*
 * Background worker that opens an HTTP connection to read the download's length, formats it as a
 * readable size on the shared DownloadHandler, then posts a confirmation step to the UI thread.
 * That step calls back into startDownload, which hands the URL to the system DownloadManager. The
 * handler's url and fileName must be set before run; fileSize and downloadId are written here.
 */
package unnamed;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

class DownloadTask implements Runnable {
    final DownloadHandler download;
    private int contentLength;

    @Override
    public void run() {
        try {
            // If the connection fails, filesize returns null and Long.parseLong throws, so the
            // catch still shows the confirmation, with the unformatted size string.
            download.fileSize = filesize(download.url);
            long fileSize = Long.parseLong(download.fileSize);
            formatFileSize(fileSize);
        } catch (Exception e) {
            showDownloadConfirm();
        }
    }

    public String filesize(String url) {
        String length = null;
        HttpURLConnection connection = null;
        try {
            contentLength = 0;
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Only the headers are needed here; getContentLength gives -1 when the server sends no
            // length.
            contentLength = connection.getContentLength();
            length = String.valueOf(contentLength);
        } catch (Exception e) {
            contentLength = 0;
        } finally {
            connection.disconnect();
        }
        return length;
    }

    public void formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = null;
        // Negative lengths, such as -1 for an unknown size, leave the size text null.
        if (size < 0) {
            fileSizeString = null;
        } else if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "GB";
        }
        download.fileSize = fileSizeString;
        showDownloadConfirm();
    }

    public void showDownloadConfirm() {
        // run executes on the thread created by DownloadHandler, but dialogs must be shown from
        // the UI thread, so the next step is posted there.
        download.activity.runOnUiThread(new DownloadConfirmRunnable(this));
    }

    final void startDownload() {
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(download.url));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.allowScanningByMediaScanner();
            request.setTitle(download.fileName);
            // APK names, in all-lower or all-upper case, get the Android package archive MIME type
            // explicitly.
            if (download.fileName.endsWith(".apk") || download.fileName.endsWith(".APK")) {
                request.setMimeType("application/vnd.android.package-archive");
            }
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(true);
            request.setVisibleInDownloadsUi(true);
            request.setAllowedOverMetered(true);
            // Saves under the public Downloads folder using the name guessed by DownloadHandler.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, download.fileName);
            DownloadManager dManager = (DownloadManager) download.activity.getSystemService("download");
            // The enqueue id is kept on the shared handler.
            download.downloadId = dManager.enqueue(request);
            Toast.makeText(download.activity.getApplication(), "开始下载", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(download.activity.getApplication(), "下载失败", Toast.LENGTH_SHORT).show();
        }
    }

    DownloadTask(DownloadHandler download) {
        this.download = download;
    }
}
