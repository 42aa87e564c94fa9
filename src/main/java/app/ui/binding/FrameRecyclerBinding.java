/*
 * Holds a FrameLayout root and one RecyclerView, both stored as passed to the constructor, with no
 * lookup method.
 */
package app.ui.binding;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

public final class FrameRecyclerBinding {
    public final FrameLayout rootView;
    public final RecyclerView recyclerView;

    public FrameRecyclerBinding(FrameLayout rootView, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }
}
