/*
 * Shows a modal password prompt and reports its outcome through VerifyCallback. show() builds an
 * AlertDialog around an EditText and attaches CancelClickListener, PositiveClickListener and
 * ShowVerifyDismissListener, each holding the same callback. The positive listener reads the
 * package-private password field to check the input.
 */
package app.util2;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

public class VerifyDialog {
    private Context context;
    private String title;
    /**
     * Read by PositiveClickListener. show() accepts a password only if it has 1 to 10 characters.
     */
    String password;

    public VerifyDialog(Context mContext, String pass) {
        this.context = mContext;
        this.password = pass;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void show(VerifyCallback callback) {
        // If there is no context or the password is unusable, the dialog is not shown and the
        // callback is never called. The 10-character cap matches the input's LengthFilter, so any
        // accepted password can be typed in full.
        if (this.context == null || TextUtils.isEmpty(password) || password.length() > 10) {
            return;
        }

        EditText input = new EditText(this.context);
        input.setImportantForAutofill(8);

        input.setInputType(3);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

        String titlex = "Confirm";
        if (this.title != null) {
            titlex = this.title;
        }

        // The dialog is not cancelable, so the back key and outside touches cannot close it; only
        // the two buttons end it.
        AlertDialog.Builder localBuilder = builder.setCancelable(false).setTitle(titlex).setIcon(android.R.drawable.sym_def_app_icon).setView(input);

        int cancelID = android.R.string.cancel;
        CancelClickListener cancelListener = new CancelClickListener(this, callback);
        localBuilder.setNegativeButton(cancelID, cancelListener);

        int okID = android.R.string.ok;
        PositiveClickListener okListener = new PositiveClickListener(this, input, callback);
        localBuilder.setPositiveButton(okID, okListener);

        ShowVerifyDismissListener dismissListener = new ShowVerifyDismissListener(this, callback);
        builder.setOnDismissListener(dismissListener);

        AlertDialog alertDialog = builder.create();

        KeyguardManager km = (KeyguardManager) context.getSystemService("keyguard");
        // let the dialog appear above a secure lock screen
        if (km != null && km.isKeyguardSecure() && km.isKeyguardLocked()) {
            Window localWindow = alertDialog.getWindow();
            if (localWindow != null) {
                localWindow.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }
        }

        alertDialog.show();
    }
}
