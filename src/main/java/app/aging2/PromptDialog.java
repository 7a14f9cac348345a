/*
 * Wraps an AlertDialog holding an inflated text field and an OK button. Pressing OK goes through
 * PromptOkListener to onConfirm, which hands the raw, unparsed text to the TestTimesInput
 * listener.
 */
package app.aging2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

public class PromptDialog {

  private AlertDialog dialog;
  private EditText input;

  private TestTimesInput listener;

  public PromptDialog(Context context) {
    super();
    dialog = new AlertDialog.Builder(context).create();
    View promptDialog =  LayoutInflater.from(context).inflate(LayoutRes.prompt_dialog, null);
    input = (EditText) promptDialog.findViewById(IdRes.prompt);
    dialog.setView(promptDialog);
    dialog.setCancelable(true);
    dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(StringRes.ok), new PromptOkListener(this));
  }

  void onConfirm() {
    // The text is passed as typed; parsing and range checks are left to the listener, and with no
    // listener set the input is discarded.
    String s = input.getText().toString();
    if (listener != null) {
      listener.onTimesInput(s);
    }
  }

  public void setListener(TestTimesInput listener) {
    this.listener = listener;
  }

  public void setTitle(String title) {
    dialog.setTitle(title);
  }
  
  public void show() {
    // Returns without calling show again while the dialog is already visible.
    if (dialog.isShowing()) {
      return;
    }
    dialog.show();
  }
}
