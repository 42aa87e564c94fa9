/*
 * Binds the views of the activity_video layout and exposes the root ConstraintLayout, a PlayerView
 * and a progress bar through public final fields. The static inflate method inflates the layout,
 * looks up six views by ID in a fixed order and passes them to the constructor. The first lookup
 * that returns null ends the search and throws an exception naming the missing ID. getRoot returns
 * the inflated root for the caller to attach.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import pl.mkonferencja.mowievents.R;

public final class PlayerBinding {
   @NonNull
   public final ConstraintLayout rootLayout;

   @NonNull
   public final PlayerView playerView;
   @NonNull
   public final ProgressBar progressBar;

   /**
    * The constructor takes seven views positionally, in the same order that inflate finds them,
    * and stores the root, playerView and progressBar.
    */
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

   @NonNull
   public ConstraintLayout getRoot() {
      return rootLayout;
   }

   /**
    * Inflates activity_video with no parent and looks up its views. The first missing one throws
    * NullPointerException naming its resource ID.
    */
   @NonNull
   public static PlayerBinding inflate(@NonNull LayoutInflater inflater) {
      // The layout is inflated without a parent, so the returned root is unattached and the caller
      // must add it to a window or view.
      View root = inflater.inflate(R.layout.activity_video, null, false);
      // id is assigned before each lookup so that after a break it still names the view that was
      // not found.
      int id;
      missingId: {
         id = R.id.buttonChat;
         FloatingActionButton buttonChat = root.findViewById(id);
         if (buttonChat == null) {
            break missingId;
         }

         id = R.id.container;
         FragmentContainerView container = root.findViewById(id);
         if (container == null) {
            break missingId;
         }

         id = R.id.playerView;
         PlayerView playerView = root.findViewById(id);
         if (playerView == null) {
            break missingId;
         }

         id = R.id.progressBar;
         ProgressBar progressBar = root.findViewById(id);
         if (progressBar == null) {
            break missingId;
         }

         id = R.id.textViewChatCount;
         TextView textViewChatCount = root.findViewById(id);
         if (textViewChatCount == null) {
            break missingId;
         }

         id = R.id.viewChat;
         ConstraintLayout viewChat = root.findViewById(id);
         if (viewChat == null) {
            break missingId;
         }

         // The root is cast to ConstraintLayout. All six lookups must succeed to reach this line.
         return new PlayerBinding((ConstraintLayout) root, buttonChat, container, playerView,
                 progressBar, textViewChatCount, viewChat);
      }
      // getResourceName maps the failed ID to its name. For example, a missing playerView gives a
      // message ending in id/playerView.
      String missingId = root.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
