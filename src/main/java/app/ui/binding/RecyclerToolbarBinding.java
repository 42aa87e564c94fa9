package app.ui.binding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Klasa powiązań do obsługi widoku
 * {@link androidx.recyclerview.widget.RecyclerView}
 */
public final class RecyclerToolbarBinding{
   /**
    * Widok RecyclerView
    */
   @NonNull
   public final RecyclerView recyclerList;
   /**
    * Rodzic RelativeLayout.
    */
   @NonNull
   public final RelativeLayout rootLayout;
   /**
    * Nested binding for an included layout. In the constructor it sits between rootLayout and
    * recyclerList.
    */
   @NonNull
   public final EmptyTextBinding toolbarInclude;

   /**
    * Konstruktor klasy.
    * @param rootLayout Korzeń RelativeLayout
    * @param recyclerList Odwołanie do widoku recyclerview
    */
   public RecyclerToolbarBinding(
           @NonNull RelativeLayout rootLayout,
           @NonNull EmptyTextBinding toolbarInclude,
           @NonNull RecyclerView recyclerList)
   {
      this.rootLayout = rootLayout;
      this.toolbarInclude = toolbarInclude;
      this.recyclerList = recyclerList;
   }
}
