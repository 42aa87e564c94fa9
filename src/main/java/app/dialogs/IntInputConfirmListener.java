/*
 * Parses the text of IntInputDialog's field when its positive button is tapped and passes the
 * number to the dialog's IntValueListener.
 */
package app.dialogs;

import android.content.DialogInterface;

import androidx.appcompat.widget.AppCompatEditText;

public final class IntInputConfirmListener implements DialogInterface.OnClickListener {
  public final IntInputDialog dialog;
  public final AppCompatEditText input;

  public IntInputConfirmListener(IntInputDialog dialog, AppCompatEditText input) {
    this.dialog = dialog;
    this.input = input;
  }

  @Override
  public final void onClick(DialogInterface unused, int unused1) {
    IntInputDialog outer = dialog;
    AppCompatEditText input = this.input;
    IntInputDialog.IntValueListener listener = outer.listener;
    if (listener != null) {
      try {
        // Empty or non-numeric text makes parseInt throw, and the listener then gets 0. An
        // exception thrown by the listener itself also leads to a second call with 0.
        listener.onValueSelected(Integer.parseInt(input.getText().toString()));
      } catch (Exception unused2) {
        outer.listener
            .onValueSelected(0);
      }
    }
  }
}
