// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which the registry
// does not serve; it holds only the members the app calls and writes to the Android log instead
// of sending reports.
package com.google.firebase.crashlytics;

import android.util.Log;

/** Records the custom keys that crash reports would carry in the log. */
public class FirebaseCrashlytics {

  private static final String TAG = "FirebaseCrashlytics";

  private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

  private FirebaseCrashlytics() {}

  public static FirebaseCrashlytics getInstance() {
    return INSTANCE;
  }

  public void setCustomKey(String key, String value) {
    Log.i(TAG, "Custom key " + key + " = " + value);
  }
}
