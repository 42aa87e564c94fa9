/*
 * Bottom sheet telling the user that a login is needed. Its login button, through
 * LoginButtonListener, calls LoginListener.onLogin and then dismisses the sheet.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import pl.mkonferencja.mowievents.R;

public class LoginRequiredDialog extends BottomSheetDialogFragment {

  public LoginListener listener;

  /**
   * Use this to create the dialog. The listener is not restored when the fragment is recreated.
   */
  public static LoginRequiredDialog newInstance(LoginListener listener) {
    LoginRequiredDialog dialog = new LoginRequiredDialog();
    dialog.listener = listener;
    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_login_required, container, false);
    // The dialog_login_required layout must contain buttonDialogLogin; otherwise findViewById
    // returns null and this call throws.
    view.findViewById(R.id.buttonDialogLogin).setOnClickListener(new LoginButtonListener(this));
    return view;
  }

  public interface LoginListener {
    void onLogin();
  }
}
