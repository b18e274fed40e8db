/*
 * Task that closes the open-app popup; MainWebViewClient posts it with a five-second delay.
 */
package unnamed;

import android.widget.PopupWindow;

class DismissPopupTask implements Runnable {
    private final MainWebViewClient owner;
    private final PopupWindow popup;

    DismissPopupTask(MainWebViewClient owner, PopupWindow popup) {
        this.owner = owner;
        this.popup = popup;
    }

    public void run() {
        popup.dismiss();
    }
}
