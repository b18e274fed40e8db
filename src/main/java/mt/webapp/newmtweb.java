package mt.webapp;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The page's WebView. While touchEnabled, pull-to-refresh is allowed only when the page is
 * scrolled to its top.
 */
public class newmtweb extends WebView {
    public static boolean touchEnabled = true;

    public newmtweb(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // While touchEnabled is false, the refresh state is left as it was. A top offset of zero
        // means the page is at its top.
        if (touchEnabled) {
            // The cast assumes this view sits in a MainActivity; any other context throws
            // ClassCastException.
            MainActivity activity = (MainActivity) getContext();
            if (t == 0) {
                activity.enableRefresh();
            } else {
                activity.disableRefresh();
            }
        }
    }
}
