/*
 * Holds a ListView with a spinner, a linear layout, a SwipeRefreshLayout, a floating action button
 * and a nested EmptyTextBinding, all under a RelativeLayout root. The constructor copies each of
 * its seven arguments into the public final field of the same name. Every field is therefore set
 * once and refers to the same view for the binding's life.
 */
package app.ui.binding;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class SpinnerListBinding{
    @NonNull
    public final ListView listView;
    @NonNull
    public final Spinner spinner;
    /**
     * Rodzic RelativeLayout
     */
    @NonNull
    public final RelativeLayout rootLayout;
    @NonNull
    public final LinearLayout linearLayout;
    /**
     * Uchwyt do odświeżania layoutu ruchem "przeciągnij i puść"
     */
    @NonNull
    public final SwipeRefreshLayout refreshLayout;
    /**
     * Przycisk {@link FloatingActionButton}
     */
    @NonNull
    public final FloatingActionButton addFab;
    /**
     * toolbarInclude holds an EmptyTextBinding, a binding object rather than a view.
     */
    @NonNull
    public final EmptyTextBinding toolbarInclude;

    /**
     * Konstruktor klasy.
     * @param rootLayout Korzeń RelativeLayout
     * @param refreshLayout Widok przeciągania i odświeżania layoutu
     */
    public SpinnerListBinding(
            @NonNull RelativeLayout rootLayout,
            @NonNull EmptyTextBinding toolbarInclude,
            @NonNull FloatingActionButton addFab,
            @NonNull ListView listView,
            @NonNull Spinner spinner,
            @NonNull LinearLayout linearLayout,
            @NonNull SwipeRefreshLayout refreshLayout)
    {
        // Fields take the arguments of identical names, so the argument order matters only where
        // types repeat; here no two parameters share a type.
        this.rootLayout = rootLayout;
        this.toolbarInclude = toolbarInclude;
        this.addFab = addFab;
        this.listView = listView;
        this.spinner = spinner;
        this.linearLayout = linearLayout;
        this.refreshLayout = refreshLayout;
    }
}
