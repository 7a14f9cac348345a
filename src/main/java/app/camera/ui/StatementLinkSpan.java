/*
 * Clickable span in the statement text that starts the statement page through a custom intent
 * action carrying an integer extra.
 */
package app.camera.ui;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

class StatementLinkSpan extends ClickableSpan {
    final PrivacyPolicyDialog owner;

    StatementLinkSpan(PrivacyPolicyDialog dlg) {
        this.owner = dlg;
    }

    @Override
    public void onClick(View widget) {
        // A device may have no activity for this action; the resulting exception is printed and
        // the click does nothing more.
        try {
            Intent localIntent = new Intent("com.oplus.bootreg.activity.statementpage");
            localIntent.putExtra("statement_intent_flag", 2);
            this.owner.activity.startActivity(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
