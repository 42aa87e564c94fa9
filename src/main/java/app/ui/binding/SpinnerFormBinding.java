/*
 * Holds the views of an edit form under a RelativeLayout root: two Material buttons, a title
 * input, a plain EditText, an image and a spinner. The constructor copies them into public final
 * fields, under names that mostly differ from the parameter names.
 */
package app.ui.binding;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;

public final class SpinnerFormBinding {
   @NonNull
   public final RelativeLayout rootLayout;
   @NonNull
   public final MaterialButton primaryButton;
   @NonNull
   public final TextInputEditText titleInput;
   @NonNull
   public final MaterialButton secondaryButton;
   @NonNull
   public final ImageView imageView;
   @NonNull
   public final Spinner spinner;
   @NonNull
   public final EditText commentInput;

   /**
    * Parameters are positional. The two MaterialButton and the two RelativeLayout arguments share
    * types, so passing either pair swapped still compiles but binds the other view.
    */
   public SpinnerFormBinding(
           @NonNull RelativeLayout newsEditFragmentLayout,
           @NonNull MaterialButton saveButton,
           @NonNull MaterialCardView newsContentCard,
           @NonNull EditText newsContentInput,
           @NonNull TextInputEditText newsTitleInput,
           @NonNull MaterialButton setDateButton,
           @NonNull final ImageView imageView,
           @NonNull RelativeLayout layout,
           @NonNull final Spinner spinner)
   {
      this.rootLayout = newsEditFragmentLayout;
      // primaryButton takes saveButton, and secondaryButton takes setDateButton.
      this.primaryButton = saveButton;
      // commentInput takes newsContentInput, and titleInput takes newsTitleInput.
      this.commentInput = newsContentInput;
      this.titleInput = newsTitleInput;
      this.secondaryButton = setDateButton;
      this.imageView = imageView;
      this.spinner = spinner;
   }
}
