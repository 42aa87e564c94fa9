package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import pl.mkonferencja.mowievents.R;

/**
 * Klasa powiązań do obsługi widoku
 * {@link androidx.recyclerview.widget.RecyclerView}
 */
public final class RecyclerRefreshBinding {
   /**
    * Widok RecyclerView
    */
   @NonNull
   public final RecyclerView recyclerList;
   /**
    * Korzeń FrameLayout
    */
   @NonNull
   public final FrameLayout frameRoot;
   /**
    * Uchwyt do odświeżania layoutu ruchem "przeciągnij i puść"
    */
   @NonNull
   public final SwipeRefreshLayout refreshLayout;
   /**
    * Przycisk {@link FloatingActionButton}
    */
   @NonNull
   public final FloatingActionButton addButton;
   /**
    * Binding of an included layout, held as a nested binding object rather than as a single view.
    */
   @NonNull
   public final EmptyTextBinding empty;

   /**
    * Konstruktor klasy.
    * @param frameRoot Korzeń FrameLayout
    * @param addButton Odwołanie do widoku przycisku dodawania
    * @param recyclerList Odwołanie do widoku recyclerview
    * @param refreshLayout Widok przeciągania i odświeżania layoutu
    */
   public RecyclerRefreshBinding(
           @NonNull FrameLayout frameRoot,
           @NonNull EmptyTextBinding toolbarInclude,
           @NonNull FloatingActionButton addButton,
           @NonNull RecyclerView recyclerList,
           @NonNull SwipeRefreshLayout refreshLayout) {
      // Arguments run frameRoot, toolbarInclude, addButton, recyclerList, refreshLayout. This is
      // not the field declaration order, so callers must follow the parameter list.
      this.frameRoot = frameRoot;
      this.empty = toolbarInclude;
      this.addButton = addButton;
      this.recyclerList = recyclerList;
      this.refreshLayout = refreshLayout;
   }

   @NonNull
   public FrameLayout getRoot() {
      return frameRoot;
   }

   /**
    * Looks up the views of an inflated fragment_matching in order. The first missing one throws
    * NullPointerException naming its resource ID.
    */
   @NonNull
   public static RecyclerRefreshBinding bind(@NonNull View rootView) {
      int id;
      // id always holds the ID being checked, so a break reports the first missing view.
      missingId: {
         id = R.id.empty;
         TextView emptyText = rootView.findViewById(id);
         if (emptyText == null) {
            break missingId;
         }
         EmptyTextBinding empty = new EmptyTextBinding(emptyText, emptyText);

         id = R.id.addButton;
         FloatingActionButton addButton = rootView.findViewById(id);
         if (addButton == null) {
            break missingId;
         }

         id = R.id.recyclerList;
         RecyclerView recyclerList = rootView.findViewById(id);
         if (recyclerList == null) {
            break missingId;
         }

         id = R.id.refreshLayout;
         SwipeRefreshLayout refreshLayout = rootView.findViewById(id);
         if (refreshLayout == null) {
            break missingId;
         }

         return new RecyclerRefreshBinding((FrameLayout) rootView, empty, addButton, recyclerList,
                 refreshLayout);
      }
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
