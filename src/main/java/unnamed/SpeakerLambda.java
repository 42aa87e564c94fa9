package unnamed;

import android.content.Intent;

import app.ui.callbacks.BusinessCardCallback2;
import app.events.api.MeetingApi;
import app.model.Speaker;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Objects;

import pl.mkonferencja.mowievents.R;
import pl.elnobex.mkonferencja.MKApp;
import pl.elnobex.mkonferencja.activities.BusinessCardActivity;
import pl.elnobex.mkonferencja.activities.SpeakerActivity;

/**
 * Action on a SpeakerActivity. Kind 0 opens BusinessCardActivity with a slide transition, and kind
 * 1 sends the speaker's participant account (userId) through the meeting API. Other kinds throw.
 */
public final class SpeakerLambda extends Lambda implements Function0 {

  // Selects which of the merged lambda bodies runs.
  public final int kind;

  public final Object payload;

  public SpeakerLambda(int i, Object obj) {
    super(0);
    this.kind = i;
    this.payload = obj;
  }

  @Override
  public final Object invoke() {
    int i = this.kind;
    if (i == 0) {
      SpeakerActivity speakerActivity = (SpeakerActivity) this.payload;
      // Only kind 0 accepts a null activity, and it still returns Unit.
      if (speakerActivity != null) {
        Intent intent = new Intent(speakerActivity, BusinessCardActivity.class);
        speakerActivity.startActivity(intent, null);
        // Must come right after startActivity to replace that launch's default transition.
        speakerActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left);
      }
      return Unit.INSTANCE;
    } else if (i == 1) {
      SpeakerActivity speakerActivity2 = (SpeakerActivity) this.payload;
      SpeakerActivity.Companion companion = SpeakerActivity.Companion;
      speakerActivity2.showProgress(R.string.sending);
      // Only the companion is checked here. A null MKApp.getInstance() throws at the next check.
      Objects.requireNonNull(MKApp.Companion);
      MKApp app = MKApp.getInstance();
      Intrinsics.checkNotNull(app);
      MeetingApi meetingApi = app.getMeetingApi();
      Speaker speaker = speakerActivity2.speaker;
      // A missing speaker throws here, after the progress message is already shown.
      Intrinsics.checkNotNull(speaker);
      meetingApi.sendBusinessCard(speaker.userId, new BusinessCardCallback2(speakerActivity2));
      return Unit.INSTANCE;
    } else {
      throw null;
    }
  }
}
