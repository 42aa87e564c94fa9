/*
 * Checks ResetPasswordDialog's input when its positive button is tapped, in a fixed order: the two
 * passwords must be equal, the password must match the strength pattern, and the code must be six
 * characters long. The first check that fails shows its toast and keeps the dialog open. Only when
 * all three pass is the listener called and the dialog dismissed.
 */
package app.dialogs;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import app.utils.AppUtils;

import java.util.regex.Pattern;

import pl.mkonferencja.mowievents.R;

public final class ResetPasswordClickListener implements View.OnClickListener {
  public final ResetPasswordDialog dialog;
  public final AlertDialog alert;

  public ResetPasswordClickListener(ResetPasswordDialog dialog, AlertDialog alert) {
    this.dialog = dialog;
    this.alert = alert;
  }

  @Override
  public final void onClick(View unused) {
    ResetPasswordDialog outer = dialog;
    AppCompatDialog alert = this.alert;
    String pass1 = outer.passwordInput.getText().toString();
    String pass2 = outer.confirmInput.getText().toString();
    if (!TextUtils.equals(pass1, pass2)) {
      AppUtils.showToast(outer.getContext(), R.string.error_passwords_not_equal);
    } else {

      // Same rule as the change-password check: digit, lowercase, uppercase, another character,
      // and 8 to 128 non-space characters. Both passwords are already known to be equal here, so
      // testing pass1 covers both.
      Pattern p = Pattern.compile("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[^A-Za-z0-9])\\S{8,128}$");

      boolean isValid = p.matcher(pass1).matches();
      if (!isValid) {
        AppUtils.showToast(outer.getContext(), R.string.error_invalid_password);
      } else {
        if (outer.codeInput.getText().length() != 6)
          AppUtils.showToast(outer.getContext(), R.string.error_incorrect_reset_code);
        else {
          ResetPasswordDialog.ResetPasswordListener listener = outer.listener;
          if (listener != null) {
            listener.onSubmit(outer.passwordInput.getText().toString(),
                outer.confirmInput.getText().toString(),
                outer.codeInput.getText().toString());
          }
          alert.dismiss();
        }
      }
    }
  }

}
