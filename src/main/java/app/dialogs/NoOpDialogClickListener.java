/*
 * Shared listener for ResetPasswordDialog's positive button; its onClick takes no action, and
 * ResetPasswordDialog.onResume installs the real handler on the button.
 */
package app.dialogs;

import android.content.DialogInterface;

public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
  public static final NoOpDialogClickListener INSTANCE = new NoOpDialogClickListener();

  @Override
  public final void onClick(DialogInterface unused, int unused1) {
    int code = ResetPasswordDialog.resultCode;
  }
}
