package mt.webapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives a notification's tap: its action is the page's script, which MainActivity runs on
 * resume, and the activity is brought to the front.
 */
public class formation extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action string carries the page's script. It is only stored here and runs once
        // MainActivity resumes.
        MainActivity.pendingScript = intent.getAction();
        Intent start = new Intent(Intent.ACTION_MAIN, null, context, MainActivity.class);
        // A receiver's context is not an activity, so starting one from it needs NEW_TASK.
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(start);
    }
}
