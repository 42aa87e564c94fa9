/*
 * Handles two activity results for an ImagePicker held in payload. Kind 0 takes a finished crop
 * and saves the cropped image's Uri, and kind 1 reports a captured video. Both ignore any result
 * code other than -1, and any other kind throws NullPointerException.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.media.picker.ImagePicker;

import com.theartofdev.edmodo.cropper.CropImage;

import kotlin.jvm.internal.Intrinsics;

public final class CropResultHandler<O> implements ActivityResultCallback<O> {

  // Selects which of the merged callback bodies runs.
  public final int kind;

  /**
   * The ImagePicker both branches act on. It is cast on use, so a payload of another type fails
   * with ClassCastException only when a result arrives.
   */
  public final Object payload;

  public CropResultHandler(int i, Object obj) {
    this.kind = i;
    this.payload = obj;
  }

  @Override
  public final void onActivityResult(O obj) {
    CropImage.ActivityResult cropResult = null;
    int i = this.kind;
    if (i == 0) {
      ActivityResult activityResult = (ActivityResult) obj;
      Intrinsics.checkNotNullExpressionValue(activityResult, "it");
      // -1 is Activity.RESULT_OK
      if (activityResult.getResultCode() == -1) {
        Intent intent = activityResult.getData();
        if (intent != null) {
          // The crop result stays null when the result carries no Intent or lacks this extra, and
          // the check below then throws instead of saving.
          cropResult = (CropImage.ActivityResult) intent.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT");
        }
        ImagePicker imagePicker = (ImagePicker) this.payload;
        Intrinsics.checkNotNullExpressionValue(cropResult, "result");
        Uri uri = cropResult.getUri();
        Intrinsics.checkNotNullExpressionValue(uri, "result.uri");
        imagePicker.saveImageFromUri(uri);
      }
    } else if (i == 1) {
      ActivityResult activityResult = (ActivityResult) obj;
      Intrinsics.checkNotNullExpressionValue(activityResult, "it");
      if (activityResult.getResultCode() == -1) {
        ((ImagePicker) this.payload).handleVideoCaptured();
      }
    } else {
      throw null;
    }
  }
}
