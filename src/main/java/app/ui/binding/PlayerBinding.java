package app.ui.binding;

import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Exposes the root layout, an ExoPlayer PlayerView and a ProgressBar. The player view comes fourth
 * in the arguments, the progress bar fifth.
 */
public final class PlayerBinding {
   @NonNull
   public final ConstraintLayout rootLayout;

   @NonNull
   public final PlayerView playerView;
   @NonNull
   public final ProgressBar progressBar;

   public PlayerBinding(
           @NonNull final ConstraintLayout rootLayout,
           @NonNull final FloatingActionButton loadVideoButton,
           @NonNull final FragmentContainerView FragmentContainerView1,
           @NonNull final PlayerView playerView,
           @NonNull final ProgressBar progressBar,
           @NonNull final TextView statusText,
           @NonNull final ConstraintLayout selectVideoLayout)
   {
      this.rootLayout = rootLayout;
      this.playerView = playerView;
      this.progressBar = progressBar;
   }
}
