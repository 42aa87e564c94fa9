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

    /**
     * The root is the empty-state TextView itself, the view passed twice to the constructor.
     */
    public TextView getRoot() {
        return textView;
    }
}
