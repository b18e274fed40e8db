/*
 * OK-button handler for the HTTP login dialog: it reads the account and password fields only when
 * clicked and passes both strings to the auth handler.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;
import android.widget.EditText;

class AuthOkClickListener implements DialogInterface.OnClickListener {
    private final MainWebViewClient owner;
    private final HttpAuthHandler handler;
    private final EditText userField;
    private final EditText passField;

    AuthOkClickListener(MainWebViewClient owner, HttpAuthHandler handler, EditText userField, EditText passField) {
        this.owner = owner;
        this.handler = handler;
        this.userField = userField;
        this.passField = passField;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Empty fields still proceed, with empty strings as the credentials.
        handler.proceed(userField.getText().toString(), passField.getText().toString());
    }
}
