/*
 * Holds the views of a dialog under a RelativeLayout root: cancel, confirm and delete buttons, two
 * extra buttons, two Material cards, four plain edit texts and two Material text inputs. The
 * constructor copies its arguments into public final fields, some under different names, and
 * callers use those fields directly.
 */
package app.ui.binding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;

public final class DialogBinding {
   @NonNull
   public final RelativeLayout rootLayout;
   @NonNull
   public final Button cancelButton;
   @NonNull
   public final Button confirmButton;
   /**
    * deleteButton is a MaterialButton, while cancelButton and confirmButton are plain Buttons.
    */
   @NonNull
   public final MaterialButton deleteButton;
   @NonNull
   public final Button extraButton1;
   @NonNull
   public final Button extraButton2;
   @NonNull
   public final MaterialCardView cardView1;
   @NonNull
   public final MaterialCardView cardView2;
   @NonNull
   public final EditText editText1;
   @NonNull
   public final EditText editText2;
   @NonNull
   public final EditText editText3;
   @NonNull
   public final EditText editText4;
   @NonNull
   public final TextInputEditText noteInput;
   @NonNull
   public final TextInputEditText titleInput;

   /**
    * Arguments bind by position. noteInput comes before the four EditText arguments and titleInput
    * after them, so the two TextInputEditText parameters must be passed in exactly those slots.
    */
   public DialogBinding(
           @NonNull RelativeLayout rootLayout,
           @NonNull RelativeLayout frameLayout,
           @NonNull Button cancelButton,
           @NonNull Button confirmButton,
           @NonNull MaterialButton deleteButton,
           @NonNull Button button3,
           @NonNull Button button2,
           @NonNull MaterialCardView cardView1,
           @NonNull MaterialCardView cardView,
           @NonNull TextInputEditText noteInput,
           @NonNull EditText editText1,
           @NonNull EditText editText2,
           @NonNull EditText editText3,
           @NonNull EditText editText4,
           @NonNull TextInputEditText titleInput,
           @NonNull LinearLayout mainLayout,
           @NonNull TextView title)
   {
      this.rootLayout = rootLayout;
      this.cancelButton = cancelButton;
      this.confirmButton = confirmButton;
      this.deleteButton = deleteButton;
      // extraButton1 takes the argument named button3 and extraButton2 takes button2, and these
      // two arguments appear in that order in the parameter list.
      this.extraButton1 = button3;
      this.extraButton2 = button2;
      // cardView2 takes the argument named cardView, while cardView1 takes cardView1. As a result,
      // the first MaterialCardView argument fills cardView1 and the second fills cardView2.
      this.cardView2 = cardView;
      this.cardView1 = cardView1;
      this.noteInput = noteInput;
      this.editText1 = editText1;
      this.editText2 = editText2;
      this.editText3 = editText3;
      this.editText4 = editText4;
      this.titleInput = titleInput;
   }
}
