/*
 * Runs when the negative button of TextInputDialog is tapped and calls onCancel on that dialog's
 * listener, if one is set.
 */
package app.dialogs;

import android.content.DialogInterface;

public final class InputCancelListener implements DialogInterface.OnClickListener {
  public final TextInputDialog dialog;

  public InputCancelListener(TextInputDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(DialogInterface unused, int unused1) {
    TextInputDialog.TextInputListener listener = dialog.listener;
    if (listener != null) {
      listener.onCancel();
    }
  }
}
