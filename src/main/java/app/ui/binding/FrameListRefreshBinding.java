package app.ui.binding;

import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Klasa powiązań do obsługi widoku
 * {@link android.widget.ListView}
 */
public final class FrameListRefreshBinding {
    /**
     * Widok ListView
     */
    @NonNull
    public final ListView listView;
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
     * Nested binding for an included layout, passed as the second constructor argument.
     */
    @NonNull
    public final EmptyTextBinding toolbarInclude;

    /**
     * Konstruktor klasy.
     *
     * @param rootView       Korzeń FrameLayout
     * @param listView       Widok ListView
     * @param refreshLayout  Widok SwipeRefreshLayout
     */
    public FrameListRefreshBinding(
            @NonNull FrameLayout rootView,
            @NonNull EmptyTextBinding toolbarInclude,
            @NonNull ListView listView,
            @NonNull SwipeRefreshLayout refreshLayout)
    {
        // frameRoot takes rootView. The included binding comes second, before the ListView and the
        // refresh layout, unlike the field declaration order.
        this.frameRoot = rootView;
        this.toolbarInclude = toolbarInclude;
        this.listView = listView;
        this.refreshLayout = refreshLayout;
    }
}
