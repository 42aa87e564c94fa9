/*
 * Runs one of two actions on a ProfileActivity held in payload, and both return Unit. Kind 0 opens
 * BusinessCardActivity with a slide transition and does nothing if the payload is null. Kind 1
 * shows a sending message and asks the application instance's meeting API to send a business card
 * for the activity's userId, handing the reply to ProfileResponseCallback. Other kinds throw
 * NullPointerException.
 */
package unnamed;

import android.content.Intent;

import app.ui.callbacks.ProfileResponseCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Objects;

import pl.mkonferencja.mowievents.R;
import pl.elnobex.mkonferencja.MKApp;
import pl.elnobex.mkonferencja.activities.BusinessCardActivity;
import pl.elnobex.mkonferencja.activities.ProfileActivity;

public final class ProfileLambda extends Lambda implements Function0 {

  // Selects which of the merged lambda bodies runs.
  public final int kind;

  public final Object payload;

  public ProfileLambda(int i, Object obj) {
    super(0);
    this.kind = i;
    this.payload = obj;
  }

  @Override
  public final Object invoke() {
    int i = this.kind;
    if (i == 0) {
      ProfileActivity profileActivity = (ProfileActivity) this.payload;
      if (profileActivity != null) {
        Intent intent = new Intent(profileActivity, BusinessCardActivity.class);
        profileActivity.startActivity(intent, null);
        // Must follow startActivity so the custom enter and exit animations apply to that
        // transition.
        profileActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left);
      }
      return Unit.INSTANCE;
    } else if (i == 1) {
      ProfileActivity profileActivity2 = (ProfileActivity) this.payload;
      int state = ProfileActivity.defaultState;
      // Unlike kind 0, this branch has no null guard, so it requires a non-null payload.
      profileActivity2.showProgressMessage(R.string.sending);
      // Only the companion is checked here. A null MKApp.getInstance() throws next, after the progress
      // message is shown.
      Objects.requireNonNull(MKApp.Companion);
      MKApp app = MKApp.getInstance();
      Intrinsics.checkNotNull(app);
      // The card is addressed by the userId field as it reads at this moment, and
      // ProfileResponseCallback gets the same activity to report back to.
      app.getMeetingApi().sendBusinessCard(profileActivity2.userId, new ProfileResponseCallback(profileActivity2));
      return Unit.INSTANCE;
    } else {
      throw null;
    }
  }
}
