/*
 * Shows a non-cancelable dialog where the user types a question and sends it to a
 * QuestionListener. onCreateDialog builds the view and attaches a text watcher. onResume fetches
 * the positive button, which the watcher then enables only while the text is longer than three
 * characters. The Send tap is handled by AskQuestionSendListener, which reads questionInput and
 * listener from this fragment, so listener must be set before the button is tapped.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import pl.mkonferencja.mowievents.R;

public class AskQuestionDialog extends DialogFragment {

  public QuestionListener listener;
  public AppCompatEditText questionInput;
  public Button sendButton;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
    // Back presses and outside taps do not close the dialog; only its two buttons do.
    builder.setCancelable(false);
    builder.setTitle(R.string.ask_question);
    View layout = View.inflate(getContext(), R.layout.dialog_ask, null);
    builder.setView(layout);
    questionInput = layout.findViewById(R.id.editTextQuestionComment);
    questionInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // The watcher can fire before onResume has looked up the button, while sendButton is still
        // null. At four characters, e.g. "What", Send turns on; at three it stays off.
        if (sendButton != null) {
          sendButton.setEnabled(s.length() > 3);
        }
      }
    });
    String cancelText = getString(R.string.cancel);
    builder.setNegativeButton(cancelText, null);
    String sendText = getString(R.string.send);
    builder.setPositiveButton(sendText, new AskQuestionSendListener(this));
    return builder.create();
  }

  @Override
  public void onResume() {
    super.onResume();
    Dialog dia = getDialog();
    if (dia != null) {
      AlertDialog alert = (AlertDialog) dia;
      sendButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
      // getButton works only once the dialog is shown, hence onResume. On every resume the button
      // matches the current text, and the watcher updates it on each edit.
      sendButton.setEnabled(questionInput != null && questionInput.length() > 3);
    }
  }
  public interface QuestionListener {
    void onQuestionSent(String question);
  }
}
