/*
 * Acts on a Boolean activity result for the ImagePicker in payload, and each kind acts only when
 * the result is true. Kind 0 launches the camera, kind 1 starts a crop of the image temp file, and
 * kind 2 launches video capture.
 */
package unnamed;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import app.media.picker.ImagePicker;

import app.utils.AppUtils;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class TempFileCaptureCallback<O> implements ActivityResultCallback<O> {

  // Selects which of the merged callback bodies runs.
  public final int kind;

  public final Object payload;

  public TempFileCaptureCallback(int i, Object obj) {
    this.kind = i;
    this.payload = obj;
  }

  @Override
  public final void onActivityResult(O obj) {
    int i = this.kind;
    if (i == 0) {
      // areEqual treats a null result as false and skips the action, whereas kind 1 throws on a
      // null result.
      if (Intrinsics.areEqual((Boolean) obj, Boolean.TRUE)) {
        ((ImagePicker) this.payload).launchCamera();
      }
    } else if (i == 1) {
      Boolean granted = (Boolean) obj;
      Intrinsics.checkNotNullExpressionValue(granted, "it");
      if (granted.booleanValue()) {
        ImagePicker imagePicker = (ImagePicker) this.payload;
        String tempPath = AppUtils.getTempFile(imagePicker.getContext(), imagePicker.getFileName()).toString();
        Intrinsics.checkNotNullExpressionValue(tempPath, "FileUtils.getTempFile(co…fileNameImage).toString()");
        // The temp file path, built from the picker's context and file name, becomes a file Uri
        // that serves as the crop source.
        Uri tempUri = Uri.fromFile(new File(tempPath));
        ((ImagePicker) this.payload).startCrop(tempUri);
      }
    } else if (i == 2) {
      if (Intrinsics.areEqual((Boolean) obj, Boolean.TRUE)) {
        ((ImagePicker) this.payload).launchVideoCapture();
      }
    } else {
      throw null;
    }
  }
}
