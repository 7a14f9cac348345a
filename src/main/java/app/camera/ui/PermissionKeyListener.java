/*
 * Key handler for the permission warning dialog: Back finishes the owning activity, and every key,
 * Back or not, is reported as handled, so none reaches the dialog's own key handling.
 */
package app.camera.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class PermissionKeyListener implements DialogInterface.OnKeyListener {
    final PermissionWarningDialog owner;

    PermissionKeyListener(PermissionWarningDialog dlg) {
        this.owner = dlg;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            owner.activity.finish();
            return true;
        }
        return true;
    }
}
