/*
 * Handles VerifyDialog's OK button: it compares the typed text with the dialog's password, reports
 * the result to the callback, if there is one, and dismisses the dialog.
 */
package app.util2;

import android.content.DialogInterface;
import android.widget.EditText;

class PositiveClickListener implements DialogInterface.OnClickListener {
    final VerifyDialog dialog;
    final EditText input;
    final VerifyCallback callback;

    PositiveClickListener(VerifyDialog verifyDialog, EditText editText, VerifyCallback verifyCallback) {
        dialog = verifyDialog;
        input = editText;
        callback = verifyCallback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        String aPassword = input.getText().toString();

        // The match is exact and case-sensitive. An empty input never matches, because show()
        // refuses an empty password.
        boolean correct = aPassword.equals(dialog.password);
        if (correct) {
            if (callback != null) {
                callback.onVerified(true);
            }
        } else if (callback != null) {
            callback.onVerified(false);
        }

        dialogInterface.dismiss();
    }
}
