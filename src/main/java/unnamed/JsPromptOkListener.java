/*
 * Positive-button handler of the prompt dialog that sends the field's text back as the prompt's
 * return value.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

class JsPromptOkListener implements DialogInterface.OnClickListener {
    private final MainChromeClient chromeHandler;
    private final JsPromptResult result;
    private final EditText input;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The text is read at click time, so edits made while the dialog was open are included.
        result.confirm(input.getText().toString());
    }

    JsPromptOkListener(MainChromeClient chromeHandler, JsPromptResult result, EditText input) {
        this.chromeHandler = chromeHandler;
        this.result = result;
        this.input = input;
    }
}
