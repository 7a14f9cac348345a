/*
 * Reports onDismiss to the callback, if there is one, whenever the VerifyDialog closes; this comes
 * after either button's own callback. The dialog argument is not kept.
 */
package app.util2;

import android.content.DialogInterface;
import android.util.Log;

class ShowVerifyDismissListener implements DialogInterface.OnDismissListener {
    final VerifyCallback callback;

    ShowVerifyDismissListener(VerifyDialog verifyDialog, VerifyCallback verifyCallback) {
        callback = verifyCallback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Log.i("ShowVerifyDialog", "dismiss");
        if (callback != null) {
            callback.onDismiss();
        }
    }
}
