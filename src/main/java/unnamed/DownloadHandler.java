/*
 * Receives WebView download requests and routes them by URL scheme. HTTP and HTTPS links get a
 * file name and go to a background DownloadTask, which measures the file and then confirms or
 * enqueues it. Every other URL is handed to the activity as data or blob content, after a
 * storage-permission check on Android 6.0 and later.
 */
package unnamed;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Build;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import java.net.URLDecoder;

import mt.webapp.MainActivity;

public class DownloadHandler implements DownloadListener {

    final MainActivity activity;
    String url;
    String fileName;
    String fileSize;
    long downloadId;

    @Override
    public void onDownloadStart(String uri, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            // Non-network URIs are percent-decoded; a literal plus is first turned into %2B so the
            // decoder keeps it instead of making a space, e.g. "a+b" stays "a+b".
            url = URLUtil.isNetworkUrl(uri) ? uri : URLDecoder.decode(uri.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            url = uri;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            // Network downloads start only when activity.forbidden is true; otherwise the request
            // is dropped.
            if (this.activity.forbidden) {
                fileName = URLUtil.guessFileName(url, contentDisposition, null);
                try {
                    fileName = URLDecoder.decode(fileName, "UTF-8");
                } catch (Exception e2) {
                }
                // Keeps only the text after the last slash, which decoding may have produced, e.g.
                // "x%2Fy.zip" becomes "x/y.zip" and then "y.zip".
                fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
                new Thread(new DownloadTask(this)).start();
                return;
            }
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            boolean lacks = this.activity.lacksPermission(permissions);
            // When a permission is missing the dialog only requests it; this download is not
            // retried afterwards, so saving needs a new download event.
            if (lacks) {
                new AlertDialog.Builder(this.activity).setMessage(this.activity.appName + " 请求保存文件?")
                        .setPositiveButton("确定", new StoragePermissionOkListener(this, permissions)).setNegativeButton("取消", null).create().show();
                return;
            } else {
                saveInlineData(url);
                return;
            }
        }
        saveInlineData(url);
    }

    private void saveInlineData(String uri) {
        int length = uri.length();
        // A length above 5 requires something after the five-character prefix, so a bare "data:"
        // is ignored; other schemes fall through silently.
        if (length > 5 && uri.startsWith("data:")) {
            this.activity.handleDataUrl(uri);
        } else if (length > 5 && uri.startsWith("blob:")) {
            this.activity.injectBlobScript(uri);
        }
    }

    public DownloadHandler(MainActivity activity) {
        this.activity = activity;
    }
}
