/*
 * Groups the views of a search screen: a Material text input, a clear ImageButton and a ListView
 * inside a CoordinatorLayout under a ConstraintLayout root, all set once by the constructor and
 * read through public final fields.
 */
package app.ui.binding;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.textfield.TextInputEditText;

public final class CoordinatorSearchBinding{
   /**
    * listView is filled from the constructor argument named recyclerList, which is typed ListView,
    * not RecyclerView.
    */
   @NonNull
   public final ListView listView;
   @NonNull
   public final TextInputEditText searchInput;
   /**
    * Rodzic konstrainLayout
    */
   @NonNull
   public final ConstraintLayout rootLayout;
   @NonNull
   public final CoordinatorLayout coordinatorLayout;
   @NonNull
   public final ImageButton clearButton;
   /**
    * Konstruktor klasy.
    * @param rootLayout Korzeń ConstraintLayout
    */
   public CoordinatorSearchBinding(
           @NonNull ConstraintLayout rootLayout,
           @NonNull androidx.appcompat.widget.AppCompatTextView addButton,
           @NonNull CoordinatorLayout coordinatorLayout,
           @NonNull TextInputEditText searchInput,
           @NonNull ImageButton clearButton,
           @NonNull LinearLayout backgroundLayout,
           @NonNull ListView recyclerList)
   {
      // Each field is assigned exactly once here, so a binding always refers to the views passed
      // at construction and callers must supply them in the declared positional order.
      this.rootLayout = rootLayout;
      this.coordinatorLayout = coordinatorLayout;
      this.searchInput = searchInput;
      this.clearButton = clearButton;
      this.listView = recyclerList;
   }
}
