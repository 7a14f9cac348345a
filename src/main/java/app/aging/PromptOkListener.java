/*
 * Forwards the OK button click to PromptDialog.submitInput, whatever dialog and button values are
 * passed in.
 */
package app.aging;

import android.content.DialogInterface;

class PromptOkListener implements DialogInterface.OnClickListener {

    final PromptDialog promptDialog;

    /**
     * Constructor.
     */
    PromptOkListener(final PromptDialog dialog) {
        promptDialog = dialog;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        promptDialog.submitInput();
    }

}
