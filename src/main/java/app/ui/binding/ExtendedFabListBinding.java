package app.ui.binding;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Klasa powiązań do obsługi widoku
 * {@link androidx.recyclerview.widget.RecyclerView}
 */
public final class ExtendedFabListBinding{
   /**
    * Fields differ in order and names from the constructor arguments; see the assignments in the
    * constructor.
    */
   @NonNull
   public final RecyclerView recyclerList;
   @NonNull
   public final TextInputEditText searchInput;
   /**
    * Rodzic konstrainLayout
    */
   @NonNull
   public final ConstraintLayout rootLayout;
   /**
    * Uchwyt do odświeżania layoutu ruchem "przeciągnij i puść"
    */
   @NonNull
   public final SwipeRefreshLayout refreshLayout;
   /**
    * Przycisk rozszerzony {@link ExtendedFloatingActionButton}
    */
   @NonNull
   public final ExtendedFloatingActionButton extendedFab;
   @NonNull
   public final ImageButton imageButton;
   @NonNull
   public final ProgressBar progressBar;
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
      // rootLayout takes the first ConstraintLayout argument, activityRecyclerListBase, not the
      // eighth one named rootLayout. Swapping those two compiles.
      this.rootLayout = activityRecyclerListBase;
      // extendedFab takes the argument named addFab, typed ExtendedFloatingActionButton.
      this.extendedFab = addFab;
      this.searchInput = searchInput;
      this.imageButton = imageButton;
      this.progressBar = progressBar;
      this.recyclerList = recyclerList;
      this.refreshLayout = refreshLayout;
   }
}
