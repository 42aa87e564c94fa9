// Stand-in for Android Image Cropper 2.8 (com.theartofdev.edmodo:android-image-cropper), which the
// registry does not serve; it holds only the members the app calls.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the image named by {@link CropImage#CROP_IMAGE_EXTRA_SOURCE} without asking the user: with
 * fixAspectRatio it keeps the largest centred area of the requested ratio, otherwise the whole
 * image. The result is a JPEG in the cache directory, returned under {@link
 * CropImage#CROP_IMAGE_EXTRA_RESULT} with RESULT_OK; a failure returns RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {

  private static final String TAG = "CropImageActivity";

  // Longest side decoded; larger images are subsampled by powers of two.
  private static final int MAX_SIZE = 4096;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getIntent().getBundleExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE);
    Uri source = null;
    CropImageOptions options = null;
    if (bundle != null) {
      bundle.setClassLoader(CropImageOptions.class.getClassLoader());
      source = bundle.getParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE);
      options = bundle.getParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
    }
    final Uri sourceUri = source;
    final CropImageOptions cropOptions = options != null ? options : new CropImageOptions();
    new Thread(() -> {
      Uri cropped = null;
      try {
        cropped = crop(sourceUri, cropOptions);
      } catch (IOException | RuntimeException e) {
        Log.e(TAG, "Failed to crop " + sourceUri, e);
      }
      final Uri result = cropped;
      runOnUiThread(() -> {
        if (result != null) {
          Intent data = new Intent();
          data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(result));
          setResult(RESULT_OK, data);
        } else {
          setResult(RESULT_CANCELED);
        }
        finish();
      });
    }).start();
  }

  private Uri crop(Uri source, CropImageOptions options) throws IOException {
    if (source == null) {
      throw new FileNotFoundException("No image to crop");
    }
    Bitmap bitmap = decode(source);
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int cropWidth = width;
    int cropHeight = height;
    if (options.fixAspectRatio) {
      // Wider than the ratio: full height, narrower width; otherwise full width, lower height.
      if ((long) width * options.aspectRatioY > (long) height * options.aspectRatioX) {
        cropWidth = (int) Math.max(1, (long) height * options.aspectRatioX / options.aspectRatioY);
      } else {
        cropHeight = (int) Math.max(1, (long) width * options.aspectRatioY / options.aspectRatioX);
      }
    }
    Bitmap cropped = Bitmap.createBitmap(
        bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);

    File file = File.createTempFile("cropped", ".jpg", getCacheDir());
    try (FileOutputStream out = new FileOutputStream(file)) {
      if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
        throw new IOException("Failed to write " + file);
      }
    }
    return Uri.fromFile(file);
  }

  /** Decodes the image upright (EXIF orientation applied), at most MAX_SIZE on its longest side. */
  private Bitmap decode(Uri source) throws IOException {
    BitmapFactory.Options bounds = new BitmapFactory.Options();
    bounds.inJustDecodeBounds = true;
    try (InputStream in = open(source)) {
      BitmapFactory.decodeStream(in, null, bounds);
    }
    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    decodeOptions.inSampleSize = 1;
    while (Math.max(bounds.outWidth, bounds.outHeight) / decodeOptions.inSampleSize > MAX_SIZE) {
      decodeOptions.inSampleSize *= 2;
    }
    Bitmap bitmap;
    try (InputStream in = open(source)) {
      bitmap = BitmapFactory.decodeStream(in, null, decodeOptions);
    }
    if (bitmap == null) {
      throw new IOException("Cannot decode " + source);
    }
    int degrees;
    try (InputStream in = open(source)) {
      degrees = new ExifInterface(in).getRotationDegrees();
    }
    if (degrees != 0) {
      Matrix matrix = new Matrix();
      matrix.postRotate(degrees);
      bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
    return bitmap;
  }

  private InputStream open(Uri source) throws IOException {
    InputStream in = getContentResolver().openInputStream(source);
    if (in == null) {
      throw new FileNotFoundException("Cannot open " + source);
    }
    return in;
  }
}
