/*
 * Holds a RecyclerView and an AppCompatTextView named emptyText under a ConstraintLayout root,
 * each copied by the constructor into a public final field.
 */
package app.ui.binding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public final class ListWithEmptyTextBinding {
   @NonNull
   public final ConstraintLayout rootLayout_;
   @NonNull
   public final RecyclerView recyclerList;
   /**
    * emptyText takes the last argument, the one named emptyText. Both AppCompatTextView parameters
    * share a type, so callers must keep their order.
    */
   @NonNull
   public final androidx.appcompat.widget.AppCompatTextView emptyText;
   public ListWithEmptyTextBinding(
           @NonNull ConstraintLayout rootView,
           @NonNull androidx.appcompat.widget.AppCompatTextView listLayout,
           @NonNull RecyclerView recyclerList,
           @NonNull androidx.appcompat.widget.AppCompatTextView emptyText)
   {
      // rootLayout_ takes the rootView argument; the field name ends in an underscore, and
      // references to it must include that underscore.
      this.rootLayout_ = rootView;
      this.recyclerList = recyclerList;
      this.emptyText = emptyText;
   }
}
