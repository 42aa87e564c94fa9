/*
 * Holds a ListView and a SwipeRefreshLayout under a FrameLayout root, together with a nested
 * EmptyTextBinding. The constructor copies each of its four arguments into the public final field
 * of the same name, and callers read those fields directly.
 */
package app.ui.binding;

import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class ListRefreshBinding {
   @NonNull
   public final ListView listView;

   @NonNull
   public final FrameLayout frameRoot;

   @NonNull
   public final SwipeRefreshLayout refreshLayout;

   /**
    * toolbarInclude holds an EmptyTextBinding, a binding object rather than a view.
    */
   @NonNull
   public final EmptyTextBinding toolbarInclude;

   public ListRefreshBinding(
           @NonNull final FrameLayout frameRoot,
           @NonNull final EmptyTextBinding toolbarInclude,
           @NonNull final ListView listView,
           @NonNull final SwipeRefreshLayout refreshLayout)
   {
      this.frameRoot = frameRoot;
      this.toolbarInclude = toolbarInclude;
      this.listView = listView;
      this.refreshLayout = refreshLayout;
   }
}
