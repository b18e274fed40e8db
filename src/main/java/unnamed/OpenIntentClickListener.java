package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Starts the pending intent with the launch mode chosen in startOtherApp, then closes the popup.
 */
class OpenIntentClickListener implements View.OnClickListener {
    private final MainWebViewClient owner;
    private final Intent intent;
    private final PopupWindow popup;

    OpenIntentClickListener(MainWebViewClient owner, Intent intent, PopupWindow popup) {
        this.owner = owner;
        this.intent = intent;
        this.popup = popup;
    }

    public void onClick(View v) {
        // The launch reads useIfNeeded when the button is pressed, not when the popup was shown.
        owner.startOtherApp(intent);
        popup.dismiss();
    }
}
