/*
 * Handles VerifyDialog's cancel button: it reports onCancel to the callback, if there is one, then
 * dismisses the dialog.
 */
package app.util2;

import android.content.DialogInterface;
import android.util.Log;

class CancelClickListener implements DialogInterface.OnClickListener {
    final VerifyCallback callback;

    CancelClickListener(VerifyDialog verifyDialog, VerifyCallback verifyCallback) {
        callback = verifyCallback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        Log.i("ShowVerifyDialog", "dialog cancel");
        if (callback != null) {
            callback.onCancel();
        }
        // Dismissing fires the dialog's dismiss listener, so the callback sees onCancel before
        // onDismiss.
        dialogInterface.dismiss();
    }
}
