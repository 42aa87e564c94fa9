// Stand-in for ExoPlayer 2 (com.google.android.exoplayer:exoplayer-core / exoplayer-ui 2.18), which
// the registry does not serve; it holds only the members the app calls and renders nothing.
package com.google.android.exoplayer2;

import android.net.Uri;

/** One entry of a player's playlist. */
public final class MediaItem {

  final Uri uri;

  private MediaItem(Uri uri) {
    this.uri = uri;
  }

  public static final class Builder {
    private Uri uri;

    public Builder setUri(Uri uri) {
      this.uri = uri;
      return this;
    }

    public MediaItem build() {
      return new MediaItem(uri);
    }
  }
}
