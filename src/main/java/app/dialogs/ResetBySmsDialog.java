/*
 * Asks for an area code and a phone number to start a password reset, and passes them joined to
 * SmsCodeListener through SmsSendClickListener. The positive button keeps the builder's own
 * handling, so the dialog closes after the tap even when a field was empty and only a toast was
 * shown.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import pl.mkonferencja.mowievents.R;

public class ResetBySmsDialog extends DialogFragment {

  public SmsCodeListener listener;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
    View layout = View.inflate(getContext(), R.layout.dialog_reset_by_sms, null);
    EditText areaCodeInput = layout.findViewById(R.id.editTextInputAreaCode);
    EditText phoneInput = layout.findViewById(R.id.editTextInputPhoneNumber);
    String title = getString(R.string.password_forgot);
    builder.setTitle(title);
    builder.setView(layout);
    String sendText = getString(R.string.send);
    builder.setPositiveButton(sendText, new SmsSendClickListener(this, areaCodeInput, phoneInput));
    String cancelText = getString(R.string.cancel);
    builder.setNegativeButton(cancelText, null);
    return builder.create();
  }

  public interface SmsCodeListener {
    void onCodeEntered(String code);
  }
}
