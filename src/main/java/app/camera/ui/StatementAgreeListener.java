/*
 * Agree-button handler of the privacy statement dialog: it sets both statement preferences to true
 * and applies the edit asynchronously. It then reports true to the owner's callback, dismisses the
 * dialog and clears the owner's reference.
 */
package app.camera.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class StatementAgreeListener implements DialogInterface.OnClickListener {
    final PrivacyPolicyDialog owner;

    StatementAgreeListener(PrivacyPolicyDialog dlg) {
        this.owner = dlg;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = this.owner.prefs.edit();
        editor.putBoolean("pref_camera_statement_agree", true);
        editor.putBoolean("pref_camera_statement_key", true);
        editor.apply();
        this.owner.callback.onResult(true);
        dialog.dismiss();
        this.owner.dialog = null;
    }
}
