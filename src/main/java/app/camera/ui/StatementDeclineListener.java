/*
 * Decline-button handler of the privacy statement dialog: it stores agree as false while setting
 * the second statement preference to true, as the agree handler does. It then reports false to the
 * callback, dismisses and forgets the dialog, and finally finishes the activity.
 */
package app.camera.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class StatementDeclineListener implements DialogInterface.OnClickListener {
    final PrivacyPolicyDialog owner;

    StatementDeclineListener(PrivacyPolicyDialog dlg) {
        this.owner = dlg;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = this.owner.prefs.edit();
        editor.putBoolean("pref_camera_statement_agree", false);
        editor.putBoolean("pref_camera_statement_key", true);
        editor.apply();
        this.owner.callback.onResult(false);
        dialog.dismiss();
        this.owner.dialog = null;
        this.owner.activity.finish();
    }
}
