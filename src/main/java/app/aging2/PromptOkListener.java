/*
 * Forwards the dialog's positive-button click to PromptDialog.onConfirm, ignoring which dialog and
 * button are reported.
 */
package app.aging2;

import android.content.DialogInterface;

class PromptOkListener implements DialogInterface.OnClickListener {
  
  final PromptDialog promptDialog;
  
  PromptOkListener(PromptDialog dialog) {
    this.promptDialog = dialog;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    promptDialog.onConfirm();
  }
  
}
