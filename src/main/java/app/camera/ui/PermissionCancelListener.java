/*
 * Negative-button handler of the permission warning dialog: it dismisses the dialog, clears the
 * owner's reference and finishes the activity.
 */
package app.camera.ui;

import android.content.DialogInterface;

class PermissionCancelListener implements DialogInterface.OnClickListener {
    final PermissionWarningDialog owner;

    PermissionCancelListener(PermissionWarningDialog dlg) {
        this.owner = dlg;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.owner.dialog = null;
        this.owner.activity.finish();
    }
}
