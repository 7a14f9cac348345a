/*
 * Key handler for the privacy statement dialog: Back finishes the owning activity without
 * recording any choice, and every key is reported as handled, so no key reaches the dialog's
 * default handling.
 */
package app.camera.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class StatementKeyListener implements DialogInterface.OnKeyListener {
    final PrivacyPolicyDialog owner;

    StatementKeyListener(PrivacyPolicyDialog dlg) {
        this.owner = dlg;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.owner.activity.finish();
            return true;
        }
        return true;
    }
}
