// Stand-in for Android Image Cropper 2.8 (com.theartofdev.edmodo:android-image-cropper), which the
// registry does not serve; it holds only the members the app calls.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/** Intent keys shared by the callers and {@link CropImageActivity}, and the activity's result. */
public final class CropImage {

  /** Bundle extra holding the source Uri and the options. */
  public static final String CROP_IMAGE_EXTRA_BUNDLE = "CROP_IMAGE_EXTRA_BUNDLE";

  /** Key of the image to crop inside the bundle. */
  public static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";

  /** Key of the {@link CropImageOptions} inside the bundle. */
  public static final String CROP_IMAGE_EXTRA_OPTIONS = "CROP_IMAGE_EXTRA_OPTIONS";

  /** Result extra holding an {@link ActivityResult}. */
  public static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

  private CropImage() {}

  /** What {@link CropImageActivity} returns: the Uri of the cropped image file. */
  public static final class ActivityResult implements Parcelable {

    private final Uri uri;

    public ActivityResult(Uri uri) {
      this.uri = uri;
    }

    public Uri getUri() {
      return uri;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeParcelable(uri, flags);
    }

    public static final Creator<ActivityResult> CREATOR =
        new Creator<ActivityResult>() {
          @Override
          public ActivityResult createFromParcel(Parcel in) {
            return new ActivityResult((Uri) in.readParcelable(Uri.class.getClassLoader()));
          }

          @Override
          public ActivityResult[] newArray(int size) {
            return new ActivityResult[size];
          }
        };
  }
}
