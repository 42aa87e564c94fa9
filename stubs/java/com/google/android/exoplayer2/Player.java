// Stand-in for ExoPlayer 2 (com.google.android.exoplayer:exoplayer-core / exoplayer-ui 2.18), which
// the registry does not serve; it holds only the members the app calls and renders nothing.
package com.google.android.exoplayer2;

/** A playback state machine: IDLE until prepared, then BUFFERING, READY or ENDED. */
public interface Player {

  int STATE_IDLE = 1;

  int STATE_BUFFERING = 2;

  int STATE_READY = 3;

  int STATE_ENDED = 4;

  /** Called on the player's looper. */
  interface EventListener {
    void onPlayerStateChanged(boolean playWhenReady, int playbackState);

    void onPlayerError(ExoPlaybackException error);
  }

  void addListener(EventListener listener);

  int getPlaybackState();

  boolean getPlayWhenReady();

  void setPlayWhenReady(boolean playWhenReady);
}
