package app.ui.binding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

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
   public final EmptyTextBinding toolbarInclude;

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
      this.toolbarInclude = toolbarInclude;
      this.addButton = addButton;
      this.recyclerList = recyclerList;
      this.refreshLayout = refreshLayout;
   }
}
