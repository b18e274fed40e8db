/*
 * Tracks connectivity: on each broadcast it asks ConnectivityManager for the active network,
 * records in the static MainActivity.online whether that network is connected, and then has the
 * activity update its cache mode.
 */
package mt.webapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity receiver: keeps MainActivity.online and the activity's cache mode in step with the
 * active network.
 */
public class detection extends BroadcastReceiver {
    private final MainActivity activity;

    public detection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A null network, meaning none is active, counts as offline.
        MainActivity.online = networkInfo != null && networkInfo.isConnected();
        activity.updateCacheMode();
    }
}
