/*
 * Collects a new password, its confirmation and a reset code, and submits them through
 * ResetPasswordListener. The positive button is built with a do-nothing listener, and onResume
 * replaces the button's click handler with ResetPasswordClickListener. That handler reads the
 * three EditText fields, validates them, and dismisses the dialog only on success.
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

public class ResetPasswordDialog extends DialogFragment {

  public static final int resultCode = 0;

  public EditText passwordInput;
  public EditText confirmInput;
  public EditText codeInput;
  public ResetPasswordListener listener;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
    View view = View.inflate(getContext(), R.layout.dialog_reset_password, null);
    passwordInput = view.findViewById(R.id.editTextPassword1);
    confirmInput = view.findViewById(R.id.editTextPassword2);
    // The code field is editTextPassword3; ResetPasswordClickListener requires exactly six
    // characters in it.
    codeInput = view.findViewById(R.id.editTextPassword3);
    String title = getString(R.string.password_set);
    builder.setTitle(title);
    builder.setView(view);
    String changeText = getString(R.string.change);
    builder.setPositiveButton(changeText, NoOpDialogClickListener.INSTANCE);
    String cancelText = getString(R.string.cancel);
    builder.setNegativeButton(cancelText, null);
    return builder.create();
  }

  @Override
  public void onResume() {
    super.onResume();
    AlertDialog alert = (AlertDialog) getDialog();
    if (alert != null) {
      // onResume runs on every resume, so each time a fresh handler replaces the previous one.
      // getButton is non-null here because the dialog has already been shown.
      Button positiveButton = alert.getButton(Dialog.BUTTON_POSITIVE);
      positiveButton.setOnClickListener(new ResetPasswordClickListener(this, alert));
    }
  }

  public interface ResetPasswordListener {
    void onSubmit(String pass1, String pass2, String code);
  }
}
