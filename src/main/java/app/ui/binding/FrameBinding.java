/*
 * Holds a reference to a RelativeLayout root and no other view.
 */
package app.ui.binding;

import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public final class FrameBinding {
    public final RelativeLayout rootView;

    public FrameBinding(RelativeLayout rootView, FrameLayout frameLayout) {
        this.rootView = rootView;
    }
}
