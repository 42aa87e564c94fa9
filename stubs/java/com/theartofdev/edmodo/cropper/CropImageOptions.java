// Stand-in for Android Image Cropper 2.8 (com.theartofdev.edmodo:android-image-cropper), which the
// registry does not serve; it holds only the members the app calls.
package com.theartofdev.edmodo.cropper;

import android.os.Parcel;
import android.os.Parcelable;

/** How {@link CropImageActivity} crops: with fixAspectRatio the result has aspectRatioX:aspectRatioY. */
public class CropImageOptions implements Parcelable {

  public int aspectRatioX = 1;

  public int aspectRatioY = 1;

  public boolean fixAspectRatio;

  public CropImageOptions() {}

  protected CropImageOptions(Parcel in) {
    aspectRatioX = in.readInt();
    aspectRatioY = in.readInt();
    fixAspectRatio = in.readByte() != 0;
  }

  /** Throws IllegalArgumentException when the options cannot describe a crop. */
  public void validate() {
    if (aspectRatioX <= 0) {
      throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
    }
    if (aspectRatioY <= 0) {
      throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(aspectRatioX);
    dest.writeInt(aspectRatioY);
    dest.writeByte((byte) (fixAspectRatio ? 1 : 0));
  }

  public static final Creator<CropImageOptions> CREATOR =
      new Creator<CropImageOptions>() {
        @Override
        public CropImageOptions createFromParcel(Parcel in) {
          return new CropImageOptions(in);
        }

        @Override
        public CropImageOptions[] newArray(int size) {
          return new CropImageOptions[size];
        }
      };
}
