/*
 * Shared listener for ChangePasswordDialog's positive button; its onClick takes no action, because
 * the real handler is attached in onResume.
 */
package app.dialogs;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
  public static final NoOpClickListener INSTANCE = new NoOpClickListener();

  @Override
  public final void onClick(DialogInterface unused, int unused1) {
    int code = ChangePasswordDialog.requestCode;
  }
}
