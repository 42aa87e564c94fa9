/*
 * Asks for the old and new password and hands both to a ChangePasswordListener. The builder's
 * positive button gets a do-nothing listener. onResume then puts PasswordChangeClickListener
 * directly on the button view, so the dialog stays open until that listener accepts the new
 * password and dismisses it itself. That click listener reads the two EditText fields and listener
 * from this fragment.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import pl.mkonferencja.mowievents.R;

public class ChangePasswordDialog extends DialogFragment {

  public static final int requestCode = 0;

  public EditText oldPasswordInput;
  public EditText newPasswordInput;
  public ChangePasswordListener listener;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
    View view = View.inflate(getContext(), R.layout.dialog_change_password, null);
    oldPasswordInput = view.findViewById(R.id.editTextOldPassword);
    newPasswordInput = view.findViewById(R.id.editTextNewPassword);
    String title = getString(R.string.password_change);
    builder.setTitle(title);
    builder.setView(view);
    String positiveText = getString(R.string.change);
    builder.setPositiveButton(positiveText, NoOpClickListener.INSTANCE);
    String negativeText = getString(R.string.cancel);
    builder.setNegativeButton(negativeText, null);
    return builder.create();
  }

  @Override
  public void onResume() {
    super.onResume();
    AlertDialog alert = (AlertDialog) getDialog();
    if (alert != null) {
      // getButton returns the button only once the dialog is shown, which has happened by
      // onResume. Replacing the view's click listener skips the automatic dismissal that builder
      // buttons perform.
      Button positiveButton = alert.getButton(Dialog.BUTTON_POSITIVE);
      positiveButton.setOnClickListener(new PasswordChangeClickListener(this, alert));
    }
  }

  public interface ChangePasswordListener {
    void onPasswordChanged(String oldPassword, String newPassword);
  }
}
