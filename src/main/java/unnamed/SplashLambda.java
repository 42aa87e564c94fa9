/*
 * Runs one of two actions on a SplashActivity in payload with the Conference in toSend, returning
 * Unit. Kind 0 selects the conference at once, passing true. Kind 1 shows a checking_in progress
 * dialog and fetches the user through UserApi, letting SplashSuccessCallback continue with the
 * same activity and conference.
 */
package unnamed;

import app.ui.callbacks.SplashSuccessCallback;
import app.model.Conference;
import app.network.auth.UserApi;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Objects;

import pl.mkonferencja.mowievents.R;
import pl.elnobex.mkonferencja.activities.SplashActivity;

public final class SplashLambda extends Lambda implements Function0 {

  // Selects which of the merged lambda bodies runs.
  public final int kind;

  public final Object payload;
  /**
   * The Conference both kinds use. It is cast on use, so it must hold a Conference or null.
   */
  public final Object toSend;

  public SplashLambda(int i, Object obj, Object obj2) {
    super(0);
    this.kind = i;
    this.payload = obj;
    this.toSend = obj2;
  }

  @Override
  public final Object invoke() {
    int i = this.kind;
    if (i == 0) {
      ((SplashActivity) this.payload).selectConference((Conference) this.toSend, true);
      return Unit.INSTANCE;
    } else if (i == 1) {
      SplashActivity splashActivity = (SplashActivity) this.payload;
      Conference conference = (Conference) this.toSend;
      SplashActivity.Companion companion = SplashActivity.Companion;
      // A null activity fails here, before the UserApi is built or the dialog is shown.
      Objects.requireNonNull(splashActivity);
      UserApi userApi = new UserApi(splashActivity);
      String string = splashActivity.getString(R.string.checking_in);
      Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.checking_in)");
      splashActivity.showProgressDialog(string);
      userApi.fetchUser(new SplashSuccessCallback(splashActivity, conference));
      return Unit.INSTANCE;
    } else {
      throw null;
    }
  }
}
