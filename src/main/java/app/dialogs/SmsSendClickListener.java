/*
 * Handles ResetBySmsDialog's Send tap. It checks that both the area code field and the phone field
 * hold text, then passes their concatenation to the dialog's SmsCodeListener.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import pl.mkonferencja.mowievents.R;

import app.utils.AppUtils;

public final class SmsSendClickListener implements DialogInterface.OnClickListener {
  public final ResetBySmsDialog dialog;
  public final EditText areaCodeInput;
  public final EditText phoneInput;

  public SmsSendClickListener(ResetBySmsDialog dialog, EditText areaCodeInput, EditText phoneInput) {
    this.dialog = dialog;
    this.areaCodeInput = areaCodeInput;
    this.phoneInput = phoneInput;
  }

  @Override
  public final void onClick(DialogInterface unused, int unused1) {
    ResetBySmsDialog outer = dialog;
    EditText areaCodeInput = this.areaCodeInput;
    EditText phoneInput = this.phoneInput;
    // The toast shows when either field is empty. Only with both filled is the text
    // passed on.
    if (TextUtils.isEmpty(areaCodeInput.getText()) || TextUtils.isEmpty(phoneInput.getText()))
      AppUtils.showToast(outer.getContext(), outer.getString(R.string.fill_all_data));
    else {
      ResetBySmsDialog.SmsCodeListener listener = outer.listener;
      if (listener != null) {
        // The parts are joined with no separator, e.g. "12" and "345" become "12345". Nothing is
        // trimmed or checked for digits here.
        listener.onCodeEntered(areaCodeInput.getText().toString() +
            phoneInput.getText().toString());
      }
    }
  }
}
