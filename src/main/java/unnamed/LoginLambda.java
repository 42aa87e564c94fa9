/*
 * Runs one of two no-argument actions on a LoginActivity held in payload and returns Unit. Kind 0
 * finishes the activity. Kind 1 shows a loader with the login_loader text and then asks UserApi to
 * fetch the user, with LoginRequestCallback receiving the answer.
 */
package unnamed;

import app.ui.callbacks.LoginRequestCallback;
import app.network.auth.UserApi;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import pl.mkonferencja.mowievents.R;
import pl.elnobex.mkonferencja.activities.LoginActivity;

public final class LoginLambda extends Lambda implements Function0 {

  // Selects which of the merged lambda bodies runs.
  public final int kind;

  public final Object payload;

  public LoginLambda(int i, Object obj) {
    super(0);
    this.kind = i;
    this.payload = obj;
  }

  @Override
  public final Object invoke() {
    int i = this.kind;
    if (i == 0) {
      ((LoginActivity) this.payload).finish();
      return Unit.INSTANCE;
    } else if (i == 1) {
      LoginActivity loginActivity = (LoginActivity) this.payload;
      LoginActivity.Companion companion = LoginActivity.Companion;
      String string = loginActivity.getString(R.string.login_loader);
      Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.login_loader)");
      // The loader is shown before the request starts, so it is already visible while the fetch is
      // pending.
      loginActivity.showLoader(string);
      new UserApi(loginActivity).fetchUser(new LoginRequestCallback(loginActivity));
      return Unit.INSTANCE;
    } else {
      throw null;
    }
  }
}
