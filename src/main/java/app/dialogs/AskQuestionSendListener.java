/*
 * Handles the Send button of AskQuestionDialog by passing the current question text to the
 * dialog's listener. With no listener nothing happens, and any exception the listener throws is
 * caught and dropped.
 */
package app.dialogs;

import android.content.DialogInterface;

public final class AskQuestionSendListener implements DialogInterface.OnClickListener {
  public final AskQuestionDialog dialog;

  public AskQuestionSendListener(AskQuestionDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(DialogInterface unused, int unused1) {
    AskQuestionDialog outer = this.dialog;
    if (outer.listener != null) {
      String input = outer.questionInput.getText().toString();
      try {
        outer.listener.onQuestionSent(input);
      } catch (Exception unused2) {
      }
    }
  }
}
