/*
 * Moves focus to a given text field and asks the input method to show the soft keyboard for it; it
 * touches views, so it must run on the UI thread.
 */
package unnamed;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import mt.webapp.MainActivity;

public class FocusEditTextTask implements Runnable {

    private final MainActivity activity;
    private final EditText input;

    @Override
    public void run() {
        this.input.requestFocus();
        ((InputMethodManager) this.activity.getSystemService("input_method")).showSoftInput(this.input, InputMethodManager.SHOW_IMPLICIT);
    }

    public FocusEditTextTask(MainActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }
}
