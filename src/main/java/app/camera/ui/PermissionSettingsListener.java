/*
 * Positive-button handler of the permission warning dialog: it opens the system
 * application-details settings screen for this app's package, then dismisses the dialog and drops
 * the owner's reference so the next show() rebuilds it with fresh permission checks.
 */
package app.camera.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class PermissionSettingsListener implements DialogInterface.OnClickListener {
    final PermissionWarningDialog owner;

    PermissionSettingsListener(PermissionWarningDialog dlg) {
        this.owner = dlg;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", owner.activity.getPackageName(), null));
        owner.activity.startActivity(localIntent);
        dialog.dismiss();
        owner.dialog = null;
    }
}
