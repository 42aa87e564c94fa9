package app.dialogs;

import android.view.View;

public final class LoginButtonListener implements View.OnClickListener {
  public final LoginRequiredDialog dialog;

  public LoginButtonListener(LoginRequiredDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view) {
    LoginRequiredDialog outer = dialog;
    // A dialog recreated by the system has no listener (it is not restored); the tap then only
    // closes it. The dialog closes after onLogin returns.
    if (outer.listener != null) outer.listener.onLogin();
    outer.dismiss();
  }
}
