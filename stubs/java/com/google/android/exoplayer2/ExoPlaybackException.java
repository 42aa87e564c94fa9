// Stand-in for ExoPlayer 2 (com.google.android.exoplayer:exoplayer-core / exoplayer-ui 2.18), which
// the registry does not serve; it holds only the members the app calls and renders nothing.
package com.google.android.exoplayer2;

/** A failure reported to {@link Player.EventListener#onPlayerError}; the cause tells why. */
public final class ExoPlaybackException extends Exception {

  public ExoPlaybackException(String message, Throwable cause) {
    super(message, cause);
  }
}
