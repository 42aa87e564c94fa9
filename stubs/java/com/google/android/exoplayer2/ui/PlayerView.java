// Stand-in for ExoPlayer 2 (com.google.android.exoplayer:exoplayer-core / exoplayer-ui 2.18), which
// the registry does not serve; it holds only the members the app calls and renders nothing.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Player;

/** Holds the player it shows; with the controller on, a tap toggles play and pause. */
public class PlayerView extends FrameLayout {

  @Nullable private Player player;
  private boolean useController = true;

  public PlayerView(Context context) {
    this(context, null);
  }

  public PlayerView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setOnClickListener(v -> {
      if (useController && player != null) {
        player.setPlayWhenReady(!player.getPlayWhenReady());
      }
    });
  }

  @Nullable
  public Player getPlayer() {
    return player;
  }

  public void setPlayer(@Nullable Player player) {
    this.player = player;
  }

  public boolean getUseController() {
    return useController;
  }

  public void setUseController(boolean useController) {
    this.useController = useController;
  }
}
