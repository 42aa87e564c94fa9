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
    // Requires listener to be set, as newInstance does. The dialog closes after onLogin returns.
    outer.listener.onLogin();
    outer.dismiss();
  }
}
