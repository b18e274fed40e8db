/*
 * Runnable run after a file is saved: it asks the media scanner to index the file, then shows a
 * short success toast.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

import mt.webapp.MainActivity;

public class SaveSuccessTask implements Runnable {
    private final MainActivity activity;
    private final File file;

    public SaveSuccessTask(MainActivity activity, File f) {
        this.activity = activity;
        file = f;
    }

    @Override
    public void run() {
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        activity.sendBroadcast(intent);
        Toast.makeText(activity.getApplication(), "文件保存成功", Toast.LENGTH_SHORT).show();
    }
}
