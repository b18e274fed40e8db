/*
 * Runnable that applies one boolean in three places: the static newmtweb.touchEnabled, the
 * activity's refreshEnabled, and whether the swipe-refresh layout responds to pulls.
 */
package unnamed;

import mt.webapp.MainActivity;
import mt.webapp.newmtweb;

public class SetFlagTask implements Runnable {
    private final MainActivity activity;
    private final boolean enabled;

    public SetFlagTask(MainActivity activity, boolean flag) {
        this.activity = activity;
        enabled = flag;
    }

    @Override
    public void run() {
        newmtweb.touchEnabled = enabled;
        activity.refreshEnabled = enabled;
        activity.refreshLayout.setEnabled(enabled);
    }
}
