/*
 * Click handler for the cancel button of MainWebViewClient's open-app popup; it only dismisses
 * that popup.
 */
package unnamed;

import android.view.View;
import android.widget.PopupWindow;

class DismissClickListener implements View.OnClickListener {
    private final MainWebViewClient owner;
    private final PopupWindow popup;

    DismissClickListener(MainWebViewClient owner, PopupWindow popup) {
        this.owner = owner;
        this.popup = popup;
    }

    public void onClick(View v) {
        popup.dismiss();
    }
}
