/*
 * Runnable that shows a short 文件保存失败 toast, built with the application context rather than the
 * activity.
 */
package unnamed;

import android.widget.Toast;

import mt.webapp.MainActivity;

public class SaveFailureTask implements Runnable {
    private final MainActivity activity;

    public SaveFailureTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(activity.getApplication(), "文件保存失败", Toast.LENGTH_SHORT).show();
    }
}
