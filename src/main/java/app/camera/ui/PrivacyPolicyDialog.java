package app.camera.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.oplus.engineercamera.R;

import camera.engineer.AgingPreferences;

/**
 * The privacy statement shown before any permission is asked for. Until the user has agreed, each
 * show puts up the statement with its link; agreeing reports true to the callback, declining
 * reports false and closes the activity, and no other key leaves the dialog.
 */
public class PrivacyPolicyDialog {
    final Activity activity;
    final StatementCallback callback;
    AlertDialog dialog = null;
    SharedPreferences prefs = null;

    public PrivacyPolicyDialog(Activity activity, StatementCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Returns false when the statement was already agreed to, so the caller goes on at once, and
     * true while the statement is on screen.
     */
    public boolean show(AgingPreferences preferences) {
        this.prefs = preferences;
        if (prefs.getBoolean("pref_camera_statement_key", false)
                && prefs.getBoolean("pref_camera_statement_agree", false)) {
            return false;
        }
        if (dialog != null && dialog.isShowing()) {
            return true;
        }
        String link = activity.getString(R.string.privacy_statement_link);
        String text = activity.getString(R.string.privacy_statement_content, link);
        int start = text.indexOf(link);
        SpannableString content = new SpannableString(text);
        content.setSpan(new StatementLinkSpan(this), start, start + link.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView message = new TextView(activity);
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.statement_text_margin_left);
        message.setPadding(padding, padding, padding, 0);
        message.setText(content);
        message.setMovementMethod(LinkMovementMethod.getInstance());
        message.setOnTouchListener(new ClickableTextTouchListener(this, message, start, link.length()));
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.privacy_statement_title)
                .setView(message)
                .setPositiveButton(R.string.privacy_statement_agree, new StatementAgreeListener(this))
                .setNegativeButton(R.string.privacy_statement_decline, new StatementDeclineListener(this))
                .setOnKeyListener(new StatementKeyListener(this))
                .setCancelable(false)
                .create();
        dialog.show();
        return true;
    }
}
