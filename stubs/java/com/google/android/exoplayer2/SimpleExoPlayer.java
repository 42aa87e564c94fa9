// Stand-in for ExoPlayer 2 (com.google.android.exoplayer:exoplayer-core / exoplayer-ui 2.18), which
// the registry does not serve; it holds only the members the app calls and renders nothing.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the playlist, the play-when-ready flag and the playback state, and tells its listeners of
 * each change on the looper it was built on. prepare() reaches READY when every item has a Uri,
 * ENDED for an empty playlist, and reports an error otherwise.
 */
public class SimpleExoPlayer implements Player {

  private final Handler handler;
  private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
  private final List<MediaItem> mediaItems = new ArrayList<>();
  private boolean playWhenReady;
  private int playbackState = STATE_IDLE;
  private boolean released;

  private SimpleExoPlayer(Context context) {
    Looper looper = Looper.myLooper();
    handler = new Handler(looper != null ? looper : context.getMainLooper());
  }

  public static final class Builder {
    private final Context context;

    public Builder(Context context) {
      this.context = context;
    }

    public SimpleExoPlayer build() {
      return new SimpleExoPlayer(context);
    }
  }

  public void setMediaItems(List<MediaItem> items) {
    mediaItems.clear();
    mediaItems.addAll(items);
  }

  public void prepare() {
    if (released || playbackState != STATE_IDLE) {
      return;
    }
    setPlaybackState(STATE_BUFFERING);
    handler.post(() -> {
      if (released || playbackState != STATE_BUFFERING) {
        return;
      }
      for (MediaItem item : mediaItems) {
        if (item.uri == null || item.uri.toString().isEmpty()) {
          setPlaybackState(STATE_IDLE);
          ExoPlaybackException error = new ExoPlaybackException(
              "Source error", new FileNotFoundException("Media item without a Uri"));
          for (EventListener listener : listeners) {
            listener.onPlayerError(error);
          }
          return;
        }
      }
      setPlaybackState(mediaItems.isEmpty() ? STATE_ENDED : STATE_READY);
    });
  }

  @Override
  public void addListener(EventListener listener) {
    listeners.addIfAbsent(listener);
  }

  @Override
  public int getPlaybackState() {
    return playbackState;
  }

  @Override
  public boolean getPlayWhenReady() {
    return playWhenReady;
  }

  @Override
  public void setPlayWhenReady(boolean playWhenReady) {
    if (released || this.playWhenReady == playWhenReady) {
      return;
    }
    this.playWhenReady = playWhenReady;
    notifyStateChanged();
  }

  /** Goes back to IDLE; the playlist stays, so prepare() can start again. */
  public void stop() {
    if (!released) {
      setPlaybackState(STATE_IDLE);
    }
  }

  /** Drops the listeners; the player ignores every later call. */
  public void release() {
    released = true;
    handler.removeCallbacksAndMessages(null);
    listeners.clear();
  }

  private void setPlaybackState(int state) {
    if (playbackState != state) {
      playbackState = state;
      notifyStateChanged();
    }
  }

  private void notifyStateChanged() {
    for (EventListener listener : listeners) {
      listener.onPlayerStateChanged(playWhenReady, playbackState);
    }
  }
}
