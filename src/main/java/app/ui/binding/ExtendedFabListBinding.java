/*
 * Binds the views of the activity_wall_message layout under a ConstraintLayout root. These are a
 * RecyclerView of comments, a message input with a send button and progress bar, a
 * swipe-to-refresh container and an extended floating action button. The static inflate method
 * inflates that layout and finds each required view by ID in a fixed order. It then passes them to
 * the constructor, which copies the ones it exposes into public final fields. The first lookup
 * that returns null ends the search and throws with that view's resource name, so inflate returns
 * a binding only when every lookup has succeeded.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;

import pl.mkonferencja.mowievents.R;

/**
 * Klasa powiązań do obsługi widoku
 * {@link androidx.recyclerview.widget.RecyclerView}
 */
public final class ExtendedFabListBinding{
   @NonNull
   public final RecyclerView recyclerViewComments;
   /**
    * editTextWallMessage is filled from the constructor argument named searchInput.
    */
   @NonNull
   public final TextInputEditText editTextWallMessage;
   /**
    * Rodzic konstrainLayout
    */
   @NonNull
   public final ConstraintLayout rootLayout;
   /**
    * Uchwyt do odświeżania layoutu ruchem "przeciągnij i puść"
    */
   @NonNull
   public final SwipeRefreshLayout swipeRefreshLayoutWallDetail;
   /**
    * Przycisk rozszerzony {@link ExtendedFloatingActionButton}
    */
   @NonNull
   public final ExtendedFloatingActionButton buttonMore;
   @NonNull
   public final ImageButton imageButtonWallSend;
   @NonNull
   public final ProgressBar progressBarSend;
   /**
    * Konstruktor klasy.
    * @param activityRecyclerListBase Korzeń ConstraintLayout
    */
   public ExtendedFabListBinding(
        @NonNull ConstraintLayout activityRecyclerListBase,
        @NonNull ExtendedFloatingActionButton addFab,
        @NonNull TextInputEditText searchInput,
        @NonNull ImageButton imageButton,
        @NonNull LinearLayout buttonBar,
        @NonNull ProgressBar progressBar,
        @NonNull RecyclerView recyclerList,
        @NonNull ConstraintLayout rootLayout,
        @NonNull SwipeRefreshLayout refreshLayout)
   {
      // rootLayout takes the first argument, which inflate supplies as the inflated root itself,
      // so getRoot returns the top of the inflated hierarchy.
      this.rootLayout = activityRecyclerListBase;
      // buttonMore takes the argument named addFab, typed ExtendedFloatingActionButton.
      this.buttonMore = addFab;
      this.editTextWallMessage = searchInput;
      this.imageButtonWallSend = imageButton;
      this.progressBarSend = progressBar;
      this.recyclerViewComments = recyclerList;
      this.swipeRefreshLayoutWallDetail = refreshLayout;
   }

   @NonNull
   public ConstraintLayout getRoot() {
      return rootLayout;
   }

   /**
    * Inflates activity_wall_message with no parent and looks up its views. The first missing one
    * throws NullPointerException naming its resource ID.
    */
   @NonNull
   public static ExtendedFabListBinding inflate(@NonNull LayoutInflater inflater) {
      // With a null parent the inflater returns the layout's root view unattached and without
      // parent-generated layout parameters; the caller attaches it afterwards.
      View root = inflater.inflate(R.layout.activity_wall_message, null, false);
      // id is set before each lookup so that, when a lookup fails and breaks out, it still holds
      // the ID that was not found.
      int id;
      // Breaking out of this labeled block skips the return and falls through to the exception
      // below. Only a run in which all eight lookups succeed returns a binding.
      missingId: {
         id = R.id.buttonMore;
         ExtendedFloatingActionButton buttonMore = root.findViewById(id);
         if (buttonMore == null) {
            break missingId;
         }

         id = R.id.editTextWallMessage;
         TextInputEditText editTextWallMessage = root.findViewById(id);
         if (editTextWallMessage == null) {
            break missingId;
         }

         id = R.id.imageButtonWallSend;
         ImageButton imageButtonWallSend = root.findViewById(id);
         if (imageButtonWallSend == null) {
            break missingId;
         }

         id = R.id.linearLayoutWallSend;
         LinearLayout linearLayoutWallSend = root.findViewById(id);
         if (linearLayoutWallSend == null) {
            break missingId;
         }

         id = R.id.progressBarSend;
         ProgressBar progressBarSend = root.findViewById(id);
         if (progressBarSend == null) {
            break missingId;
         }

         id = R.id.recyclerViewComments;
         RecyclerView recyclerViewComments = root.findViewById(id);
         if (recyclerViewComments == null) {
            break missingId;
         }

         id = R.id.sendLayout;
         ConstraintLayout sendLayout = root.findViewById(id);
         if (sendLayout == null) {
            break missingId;
         }

         id = R.id.swipeRefreshLayoutWallDetail;
         SwipeRefreshLayout swipeRefreshLayoutWallDetail = root.findViewById(id);
         if (swipeRefreshLayoutWallDetail == null) {
            break missingId;
         }

         // The root is cast to ConstraintLayout, so a layout whose outermost element has another
         // type fails here with ClassCastException rather than with the missing-view error.
         return new ExtendedFabListBinding((ConstraintLayout) root, buttonMore, editTextWallMessage,
                 imageButtonWallSend, linearLayoutWallSend, progressBarSend, recyclerViewComments,
                 sendLayout, swipeRefreshLayoutWallDetail);
      }
      // getResourceName turns the failed numeric ID into its full resource name. For example, a
      // missing progressBarSend yields a message ending in id/progressBarSend.
      String missingId = root.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
