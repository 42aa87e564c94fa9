/*
 * Holds the views of a scrolling form under a ScrollView root: save, cancel and OK buttons, a
 * Material card, name and email inputs, an avatar image, a title and a country spinner. The
 * constructor copies them into public final fields that callers read directly.
 */
package app.ui.binding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Klasa powiązań do wykonania formularza.
 */
public final class FormBinding {
   @NonNull
   public final ScrollView scrollRoot;

   @NonNull
   public final MaterialButton saveButton;

   @NonNull
   public final MaterialButton cancelButton;

   @NonNull
   public final Button okButton;

   @NonNull
   public final MaterialCardView cardView;

   @NonNull
   public final TextInputEditText nameInput;

   @NonNull
   public final TextInputEditText emailInput;

   @NonNull
   public final ImageView avatarImage;

   @NonNull
   public final TextView titleText;

   @NonNull
   public final AppCompatSpinner countrySpinner;

   /**
    * Arguments are positional. The two ScrollView and the two MaterialCardView parameters share
    * types, so swapping either pair still compiles but binds the other view.
    */
   public FormBinding(@NonNull ScrollView scrollRoot,
                          @NonNull ScrollView cardView3,
                          @NonNull MaterialButton saveButton,
                          @NonNull MaterialButton cancelButton,
                          @NonNull Button okButton,
                          @NonNull MaterialCardView cardView2,
                          @NonNull MaterialCardView cardView,
                          @NonNull TextInputEditText nameInput,
                          @NonNull TextInputEditText emailInput,
                          @NonNull ImageView avatarImage,
                          @NonNull final AppCompatSpinner countrySpinner,
                          @NonNull TextView titleText)
   {
      // scrollRoot takes the first ScrollView argument.
      this.scrollRoot = scrollRoot;
      this.saveButton = saveButton;
      this.cancelButton = cancelButton;
      this.okButton = okButton;
      // cardView takes the argument named cardView2, the first MaterialCardView parameter, not the
      // one named cardView.
      this.cardView = cardView2;
      this.nameInput = nameInput;
      this.emailInput = emailInput;
      this.avatarImage = avatarImage;
      this.countrySpinner = countrySpinner;
      this.titleText = titleText;
   }
}
