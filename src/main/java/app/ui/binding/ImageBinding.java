/*
 * Pairs a ConstraintLayout root with one ImageView; the constructor stores the gotoActivity
 * argument as rootLayout and image as imageView.
 */
package app.ui.binding;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class ImageBinding{
   @NonNull
   public final ConstraintLayout rootLayout;
   @NonNull
   public final ImageView imageView;

   public ImageBinding(@NonNull ConstraintLayout gotoActivity,
       @NonNull ImageView image)
   {
      this.rootLayout = gotoActivity;
      this.imageView = image;
   }
}
