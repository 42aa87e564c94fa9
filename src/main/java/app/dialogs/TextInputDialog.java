/*
 * Non-cancelable single-field text prompt that reports to TextInputListener. The positive button,
 * labelled positiveText, hands the typed text to onTextConfirmed through TextInputConfirmListener.
 * The negative button calls onCancel through InputCancelListener.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import pl.mkonferencja.mowievents.R;

public class TextInputDialog extends DialogFragment {

  public String title;
  public String positiveText;
  public TextInputListener listener;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
    builder.setCancelable(false);
    // The title field serves as the negative button's label, not as a dialog title. When it is
    // null there is no negative button, and the positive button is the only one shown.
    if (title != null) {
      builder.setNegativeButton(title, new InputCancelListener(this));
    }
    View view = View.inflate(getContext(), R.layout.input_view, null);
    AppCompatEditText inputCode = view.findViewById(R.id.editTextInput);
    builder.setView(view);
    builder.setPositiveButton(positiveText, new TextInputConfirmListener(this, inputCode));
    return builder.create();
  }

  public interface TextInputListener {
    void onTextConfirmed(String text);
    void onCancel();
  }
}
