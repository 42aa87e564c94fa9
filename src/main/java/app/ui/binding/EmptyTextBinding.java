package app.ui.binding;

import android.widget.TextView;

/**
 * Wraps the empty-state TextView. Callers pass the same view twice, and only the second argument
 * is stored.
 */
public final class EmptyTextBinding {
    public final TextView textView;

    public EmptyTextBinding(TextView rootView, TextView textView2) {
        this.textView = textView2;
    }
}
