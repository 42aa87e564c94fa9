/*
 * A binding with no fields, built from a FrameLayout root.
 */
package app.ui.binding;

import android.widget.FrameLayout;

public final class FrameStubBinding {
    public FrameStubBinding(FrameLayout rootView) {
    }
}
