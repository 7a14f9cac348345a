/*
 * Wraps an AlertDialog holding one EditText and an OK button that passes the typed text to a
 * PromptInputCallback. setCallback must run before bindItem, which calls the callback without a
 * null check. show fills the field from callback.getInputText, and OK reaches submitInput through
 * PromptOkListener, which hands the text to callback.applyInput.
 */
package app.aging;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.oplus.engineercamera.R;

public class PromptDialog {

    /**
     * Set up in the field initializer, which runs before the constructor body, so it already
     * exists when setButton receives it.
     */
    private DialogInterface.OnClickListener okListener = new PromptOkListener(this);

    private AlertDialog dialog;
    private EditText input;
    private PromptInputCallback callback;

    public PromptDialog(final Context context) {
        dialog = new AlertDialog.Builder(context).create();
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.prompt_dialog, null);
        input = (EditText) layout.findViewById(R.id.prompt);

        dialog.setView(layout);
        // Cancelling closes the dialog without calling submitInput, so the bound item keeps its
        // duration.
        dialog.setCancelable(true);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                context.getString(R.string.ok), okListener);
    }

    /**
     * Submit input.
     */
    final void submitInput() {
        final String text = input.getText().toString();
        if (callback != null) {
            callback.applyInput(text);
        }
    }

   /**
    * Set callback.
    */
    public void setCallback(final PromptInputCallback callback) {
        this.callback = callback;
    }

    /**
     * Bind item.
     */
    public void bindItem(final AgingItem item) {
        callback.setItem(item);
    }

    /**
     * Dialog Title resource.
     * @param resId resId
     */
    public void setDialogTitleRes(final int resId) {
        dialog.setTitle(resId);
    }

    /**
     * Dialog Title.
     * @param title title
     */
    public void setDialogTitle(final String title) {
        dialog.setTitle(title);
    }

    /**
     * Show prompt dialog, and set input content.
     */
    public void show() {
        // Returning while already showing keeps a second tap from replacing text the user is
        // editing.
        if (dialog.isShowing()){
            return;
        }
        if (callback != null) {
            final String text = callback.getInputText();
            input.setText(text);
        }
        // Selecting everything lets typing replace the old value at once.
        input.selectAll();
        dialog.show();
    }
}
