/*
 * Validates the new password of ChangePasswordDialog when its positive button is tapped. On
 * success it passes the old and new password to the listener and closes the dialog; otherwise it
 * shows a toast and leaves the dialog open. Only the new password is checked.
 */
package app.dialogs;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import app.utils.AppUtils;

import java.util.regex.Pattern;

import pl.mkonferencja.mowievents.R;

public final class PasswordChangeClickListener implements View.OnClickListener {
  public final ChangePasswordDialog dialog;
  public final AlertDialog alert;

  public PasswordChangeClickListener(ChangePasswordDialog dialog, AlertDialog alert) {
    this.dialog = dialog;
    this.alert = alert;
  }

  @Override
  public final void onClick(View unused) {
    ChangePasswordDialog outer = this.dialog;
    AppCompatDialog alert = this.alert;
    String pass1 = outer.newPasswordInput.getText().toString();
    // Requires a digit, a lowercase letter, an uppercase letter, a character that is none of
    // these, and 8 to 128 non-space characters. "Secret1!" passes; "secret1!" fails for lack of an
    // uppercase letter.
    Pattern p = Pattern.compile("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[^A-Za-z0-9])\\S{8,128}$");

      boolean isValid = p.matcher(pass1).matches();
      if (!isValid) {
      AppUtils.showToast(outer.getContext(), R.string.error_invalid_password);
    } else {
      ChangePasswordDialog.ChangePasswordListener listener = outer.listener;
      if (listener != null) {
        listener.onPasswordChanged(outer.oldPasswordInput.getText().toString(),
            outer.newPasswordInput.getText().toString());
      }
      alert.dismiss();
    }
  }
}
