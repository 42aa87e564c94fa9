package app.dialogs;

import android.content.DialogInterface;

import androidx.appcompat.widget.AppCompatEditText;

public final class TextInputConfirmListener implements DialogInterface.OnClickListener {
  public final TextInputDialog dialog;
  public final AppCompatEditText input;

  public TextInputConfirmListener(TextInputDialog dialog, AppCompatEditText input) {
    this.dialog = dialog;
    this.input = input;
  }

  @Override
  public final void onClick(DialogInterface unused, int unused1) {
    TextInputDialog outer = dialog;
    AppCompatEditText input = this.input;
    TextInputDialog.TextInputListener listener = outer.listener;
    if (listener != null) {
      String text;
      try {
        // If reading the text throws, the listener is still called, with an empty string. An
        // exception from onTextConfirmed propagates to the caller.
        text = input.getText().toString();
      } catch (Exception unused2) {
        text = "";
      }
      listener.onTextConfirmed(text);
    }
  }
}
